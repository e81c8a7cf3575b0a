/*
 * Gathers app-wide helpers: preference key names, stack trace printing gated on a debug flag, a
 * network check, tablet detection, HTML-to-text conversion and Crouton info messages.
 */
package com.telveno.video.utlities;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Html;

import com.telveno.video.main.MainApplication;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

public class Utils {
	public static final boolean SHOULD_PRINT_LOG = true;

	public static final String SOUND_MUTE = "sound_mute";
	public static final String RECORD_TIME = "record_time";
	public static final String VIDEO_WIDTH = "video_width";
	public static final String VIDEO_HEIGHT = "video_height";
	public static final String VIDEO_COUNT = "video_count";
	public static final String BRUSH_SIZE = "brush_size";
	public static final String VIDEO_SIZE_INDEX = "video_size_index";
	public static final boolean IS_DEBUG = true;
	
		Context ctx;

		public Utils(Context context) {
			ctx = context;

		}

		public static void printException(Exception e){
			// IS_DEBUG is a compile-time true, so every call prints the stack trace.
			if(IS_DEBUG) e.printStackTrace();
		}
		/**
		 * Uses the application's global context, so no caller context is needed; no active network
		 * gives false, otherwise the active network's connected state.
		 */
		public static boolean isOnline() {
			ConnectivityManager cm = (ConnectivityManager) MainApplication.getGlobalContext().getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = cm.getActiveNetworkInfo();
			if(netInfo == null ){
				return false;
				}
			return netInfo.isConnected();
		}
		

		/**
		 * Masks screenLayout down to its size bits; only the large or xlarge sizes count as a
		 * tablet, while small and normal return false.
		 */
		public static boolean isTablet(Context context) {
			boolean isTablet = (context.getResources().getConfiguration().screenLayout
			      & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE;
			boolean isXLarge = (context.getResources().getConfiguration().screenLayout
			      & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE;
			return isTablet || isXLarge;
		}

		
		/**
		 * Parses the markup into styled text, then toString drops the styling, leaving plain
		 * characters.
		 */
		public String stripHtml(String html) {
		    return Html.fromHtml(html).toString();
		}

	    /**
	     * Shows the message on the given activity using the INFO style.
	     */
	    public static void Crouton(Activity activity,String message) {
	            Crouton.makeText(activity, message, Style.INFO).show();
	    }

}
