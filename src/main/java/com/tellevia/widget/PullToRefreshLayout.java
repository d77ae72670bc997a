/*
 * Pull-to-refresh container on the cube PtrFrameLayout that installs its own header, acts as its
 * own PtrHandler and runs the setRefresh Runnable when a refresh starts. The canPullRefresh flag
 * is shared by setCanPullRefresh, checkCanDoRefresh and dispatchTouchEvent. When the inner view is
 * a SwipeMenuListView, a horizontal move over a list item clears the flag so the swipe menu gets
 * the gesture. The next UP or CANCEL sets it back to true, even after setCanPullRefresh(false).
 */
package com.tellevia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import com.tellevia.widget.swipemenulistview.SwipeMenuListView;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

public class PullToRefreshLayout extends PtrFrameLayout implements PtrHandler {

	private PullToRefreshHeader mPtrClassicHeader;
	private boolean canPullRefresh;
	private Runnable refresh;
	
	private View innerView;
	
	public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		initViews();
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public PullToRefreshLayout(Context context) {
		super(context);
		initViews();
	}
	
	public void setCanPullRefresh(boolean canPullRefresh) {
		this.canPullRefresh = canPullRefresh;
	}


	/**
	 * Runs from every constructor. The header is both the drawn header view and a UI handler, so
	 * it follows the pull progress. A refresh fires on release rather than during the pull, and
	 * the header stays visible while refreshing.
	 */
	private void initViews() {
		mPtrClassicHeader = new PullToRefreshHeader(getContext());
		setHeaderView(mPtrClassicHeader);
		addPtrUIHandler(mPtrClassicHeader);
		canPullRefresh = true;

		setDurationToClose(200);
		setDurationToCloseHeader(800);
		setPullToRefresh(false);
		setKeepHeaderWhenRefresh(true);
		setRatioOfHeaderHeightToRefresh(1.2f);
		setResistance(1.7f);

		setPtrHandler(this);
	}

	public PullToRefreshHeader getHeader() {
		return mPtrClassicHeader;
	}
	
	public void setRefresh(Runnable refresh) {
		this.refresh = refresh;
	}
	
	public void setInnerView(View innerView) {
		this.innerView = innerView;
	}

	@Override
	public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
		if (innerView != null) 
			return canPullRefresh && PtrDefaultHandler.checkContentCanBePulledDown(frame, innerView, header);
		return canPullRefresh && PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
	}

	@Override
	public void onRefreshBegin(PtrFrameLayout frame) {
		if (refresh != null)
			refresh.run();
	}

	/**
	 * Position of the previous touch event, so each MOVE measures only the step since the last
	 * event.
	 */
	int startX;
	int startY;
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// While refresh is disabled, every event goes straight to the frame, except UP and CANCEL
		// when the inner view is a swipe menu list: they reach the reset that ends a horizontal swipe.
		boolean up = ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL;
		if (!canPullRefresh && !(up && innerView instanceof SwipeMenuListView))
			return super.dispatchTouchEvent(ev);
		if (innerView instanceof SwipeMenuListView) {
			int x;
			int y;
			int moveX;
			int moveY;
			switch (ev.getAction()) {
				case MotionEvent.ACTION_DOWN:
				break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					canPullRefresh = true;
				break;
				case MotionEvent.ACTION_MOVE:
					x = (int) ev.getX();
					y = (int) ev.getY();
					// Example: a move from (100, 200) to (130, 205) gives moveX 30 and moveY 5, so
					// over a list item pull is disabled.
					moveX = Math.abs(x - startX);
					moveY = Math.abs(y - startY);
					startX = x;
					startY = y;
					// a horizontal move over a list item belongs to the swipe menu, not to pull-to-refresh
					if (moveX > moveY && ((SwipeMenuListView)innerView).pointToPosition(x, y) != AdapterView.INVALID_POSITION) {
						canPullRefresh = false;
						return super.dispatchTouchEvent(ev);
					}
					return super.dispatchTouchEvent(ev);
				default:
					return super.dispatchTouchEvent(ev);
			}
			// DOWN, UP and CANCEL reach this point. They reset the reference point, pass the event
			// on and report it as handled, whatever the frame returns.
			startX = (int) ev.getX();
			startY = (int) ev.getY();
			super.dispatchTouchEvent(ev);
		} else {
			canPullRefresh = true;
			return super.dispatchTouchEvent(ev);
		}
		return true;
	}
	
}
