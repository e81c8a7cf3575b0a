/*
 * Formats second counts as "MM:SS" text and builds Android ColorMatrix objects for filter ids, so
 * callers turn a filter constant into a matrix. Any id other than grayscale, sepia or invert,
 * including FILTER_NONE, FILTER_RED and FILTER_YELLOW, gets the default grayscale matrix.
 */
package com.telveno.video.utlities;

import android.graphics.ColorMatrix;

public class GlobalUtils {

    public static final int FILTER_NONE = 0;
    public static final int FILTER_GRAYSCALE = 1;
    public static final int FILTER_SEPIA = 2;
    public static final int FILTER_INVERT = 3;
    public static final int FILTER_RED = 4;
    public static final int FILTER_YELLOW = 5;

    /**
     * Negative input returns an empty string, and minutes are not capped at an hour: 3725 gives 62
     * and 5, producing "62:05".
     */
    public static String getTimeFormat(int totalSeconds) {
        String timeFormat = "";

        if (totalSeconds >= 0) {
            int minutes = totalSeconds / 60;
            int seconds = totalSeconds % 60;
            String str_minutes = (minutes < 10 ? "0" : "") + String.valueOf(minutes);
            String str_seconds = (seconds < 10 ? "0" : "") + String.valueOf(seconds);
            timeFormat = str_minutes + ":" + str_seconds;
        }

        return timeFormat;
    }

    public static ColorMatrix getColorMatrix(int filter_id) {
        ColorMatrix cm;
        switch (filter_id) {
            case FILTER_GRAYSCALE:
                cm = new ColorMatrix();
                cm.setSaturation(0);
                break;
            case FILTER_SEPIA:
                cm = new ColorMatrix();
                cm.setSaturation(0);
                ColorMatrix cm_1 = new ColorMatrix();
                // After desaturation, blue is scaled to 0.8 while red and green stay, tinting the
                // gray toward a warm sepia.
                cm_1.setScale(1f, 1f, 0.8f, 1f);
                cm.postConcat(cm_1);
                break;
            case FILTER_INVERT:
                // Each color channel becomes 255 minus itself; alpha passes through unchanged.
                cm = new ColorMatrix(new float[] {
                        -1, 0, 0, 0, 255,
                        0, -1, 0, 0, 255,
                        0, 0, -1, 0, 255,
                        0, 0, 0, 1, 0});
                break;
            default:
                cm = new ColorMatrix();
                cm.setSaturation(0);
                break;
        }
        return cm;
    }
}
