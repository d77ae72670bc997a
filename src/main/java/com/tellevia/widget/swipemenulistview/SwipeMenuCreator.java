/*
 * Callback that is handed a SwipeMenu through its single create method.
 */
package com.tellevia.widget.swipemenulistview;

public interface SwipeMenuCreator {

	public void create(SwipeMenu menu);

}
