/*
 * Thin static wrappers around android.util.Log for error and info messages.
 */
package com.tellevia.util;

import android.util.Log;

/**
 * Static logger over android.util.Log; calls without a tag use "ILog".
 */
public class ILog {
	private static final String TAG = "ILog";

	public static void e(String msg) {
		Log.e(TAG, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void e(String tag, String msg, Throwable t) {
		Log.e(tag, msg, t);
	}

	public static void e(Throwable t) {
		// The throwable's toString becomes the message, and its stack trace is logged with it.
		Log.e(TAG, t.toString(), t);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}
}
