package com.tellevia.widget.swipemenulistview;

/**
 * The menu a SwipeMenuCreator fills for a row; nothing in the app builds one yet.
 */
public class SwipeMenu {
}
