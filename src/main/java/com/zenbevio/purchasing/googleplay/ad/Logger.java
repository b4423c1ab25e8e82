/*
 * Sends the ad code's info, debug and error logs through android.util.Log under one shared tag.
 */
package com.zenbevio.purchasing.googleplay.ad;

import android.util.Log;

public class Logger {
	private static final String TAG = "adtrace";

	public static void i(String msg) {
		Log.i(TAG, msg);
	}

	public static void d(String msg) {
		Log.d(TAG, msg);
	}

	public static void printStackTrace(Exception e) {
		Log.e(TAG, e.toString(), e);
	}
}
