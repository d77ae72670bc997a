/*
 * Lists saved search keys, one text per row. setKeys stores the caller's list and redraws, and
 * getView looks up the single TextView on every call because the row has nothing else to cache.
 */
package com.tellevia.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tencent.qcloud.presentation.msg.Keys;
import com.zstax.android.R;

import java.util.List;

/**
 * Search history: one saved key per row.
 */
public class SearchKeysAdapter extends BaseAdapter {
    /**
     * Null until setKeys is called; getCount returns 0 in that state.
     */
    List<Keys> keys;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_key, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tvKey)).setText(getItem(position).getKey());
        return convertView;
    }

    @Override
    public int getCount() {
        return keys == null ? 0 : keys.size();
    }

    @Override
    public Keys getItem(int i) {
        return keys.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The list uses the id as the index into its keys.
        return i;
    }

    public void setKeys(List<Keys> keys) {
        // Notifies even for the same list, which the caller clears in place.
        this.keys = keys;
        notifyDataSetChanged();
    }
}
