package com.telveno.video;

/**
 * Holds only whether the clip being edited came from the saved videos list (true) or from a new
 * recording (false); EditActivity works out the frame size and the transpose from it.
 */
public class VideoSliceActivity {
	public static boolean videoslice = false;
}
