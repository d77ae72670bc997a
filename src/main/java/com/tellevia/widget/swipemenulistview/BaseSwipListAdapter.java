/*
 * An ArrayAdapter base for the swipe-menu list that lets each row turn swiping on or off.
 */
package com.tellevia.widget.swipemenulistview;

import android.content.Context;
import android.widget.ArrayAdapter;

public abstract class BaseSwipListAdapter extends ArrayAdapter {

    public BaseSwipListAdapter(Context context) {
        super(context, -1);
    }

    /**
     * The default enables swiping for every position; subclasses override this per row.
     */
    public boolean getSwipEnableByPosition(int position) {
        return true;
    }
}
