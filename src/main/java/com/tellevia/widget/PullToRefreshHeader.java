/*
 * Serves as a PtrFrameLayout header that shows one of three texts, pull to refresh, refreshing or
 * release to refresh, switching on the library's UI callbacks. Reset, prepare and complete all
 * return it to the pull text.
 */
package com.tellevia.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

/**
 * Header of PullToRefreshLayout: a line of text telling the pull state.
 */
public class PullToRefreshHeader extends TextView implements PtrUIHandler {

	public PullToRefreshHeader(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
		// 15 dp in pixels: at density 2 this is 30 px above and below.
		int pad = (int) (15 * getResources().getDisplayMetrics().density);
		setPadding(0, pad, 0, pad);
		setText("下拉刷新");
	}

	@Override
	public void onUIReset(PtrFrameLayout frame) {
		setText("下拉刷新");
	}

	@Override
	public void onUIRefreshPrepare(PtrFrameLayout frame) {
		setText("下拉刷新");
	}

	@Override
	public void onUIRefreshBegin(PtrFrameLayout frame) {
		setText("正在刷新");
	}

	@Override
	public void onUIRefreshComplete(PtrFrameLayout frame) {
		setText("下拉刷新");
	}

	@Override
	public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator indicator) {
		// Applies only while the finger is down in the prepare state: with offset 120, a position
		// of 80 shows the pull text and 130 the release text.
		if (isUnderTouch && status == PtrFrameLayout.PTR_STATUS_PREPARE)
			setText(indicator.getCurrentPosY() < indicator.getOffsetToRefresh() ? "下拉刷新" : "释放刷新");
	}
}
