/*
 * Callback receiving a HomeScrollView's new and previous scroll offsets.
 */
package com.tellevia.widget;

/**
 * 滚动监听
 */
public interface ScrollViewListener {
	public void onScrollChanged(HomeScrollView scrollView, int x, int y, int oldx, int oldy);
}
