/*
 * Each getToast returns a new tool bound to the application context. showMessage posts to a
 * Handler on the main looper, so the toast is made there whatever thread called.
 */
package com.tellevia.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Shows toasts from any thread by posting them to the main looper.
 */
public class ToastTool {
	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());

	private ToastTool(Context context) {
		this.context = context.getApplicationContext();
	}

	public static ToastTool getToast(Context context) {
		return new ToastTool(context);
	}

	public void showMessage(String msg) {
		showMessage(msg, 2000);
	}

	/**
	 * Toast knows only two lengths: 3500 ms or more gives LENGTH_LONG, less gives LENGTH_SHORT.
	 */
	public void showMessage(final String msg, final int ms) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// The default 2000 ms and, say, 3000 ms both give LENGTH_SHORT.
				Toast.makeText(context, msg, ms >= 3500 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
			}
		});
	}
}
