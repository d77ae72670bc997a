/*
 * Forwards every scroll change to one optional listener and passes itself, so a listener can tell
 * which view moved.
 */
package com.tellevia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that reports its scrolling to a ScrollViewListener.
 */
public class HomeScrollView extends ScrollView {
	private ScrollViewListener scrollViewListener;

	public HomeScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollViewListener(ScrollViewListener scrollViewListener) {
		this.scrollViewListener = scrollViewListener;
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		// super runs first so the view's own scroll handling is done before the listener hears of
		// it; a null listener gets no callback.
		super.onScrollChanged(x, y, oldx, oldy);
		if (scrollViewListener != null)
			scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
	}
}
