/*
 * Integer constants telling a create mode apart from an open mode.
 */
package com.telveno.video.utlities;

public class SelectionMode {
	public static final int MODE_CREATE = 0;
	public static final int MODE_OPEN = 1;
}
