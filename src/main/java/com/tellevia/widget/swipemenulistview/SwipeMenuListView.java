/*
 * Plain ListView subclass with only the layout-inflation constructor, so it is declared in XML
 * rather than built from code.
 */
package com.tellevia.widget.swipemenulistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView whose rows can be swiped; PullToRefreshLayout gives it horizontal moves.
 */
public class SwipeMenuListView extends ListView {

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
