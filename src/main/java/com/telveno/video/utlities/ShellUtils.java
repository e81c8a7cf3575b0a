/*
 * Declares a callback for receiving shell output lines, the exit value and the start status.
 */
package com.telveno.video.utlities;

public class ShellUtils {

    public interface ShellCallback{
        public void shellOut(String shellLine);
        public void processComplete(int exitValue);
        public void processNotStartedCheck(boolean started);

    }
}
