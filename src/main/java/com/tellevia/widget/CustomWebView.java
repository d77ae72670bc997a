/*
 * Records each text-selection ActionMode the web view starts so releaseActionMode can finish it
 * later; the field is nulled afterwards, so a second release does nothing.
 */
package com.tellevia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.webkit.WebView;

/**
 * WebView that keeps the text-selection ActionMode it starts, so the page can drop it on pause.
 */
public class CustomWebView extends WebView {
	private ActionMode actionMode;

	public CustomWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public ActionMode startActionMode(ActionMode.Callback callback, int type) {
		actionMode = super.startActionMode(callback, type);
		return actionMode;
	}

	public void releaseActionMode() {
		if (actionMode != null) {
			actionMode.finish();
			actionMode = null;
		}
	}
}
