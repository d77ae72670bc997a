/*
 * Lists History entries, each with a title, an HH:mm time and a yyyy-MM-dd date header. The header
 * is hidden when the row above falls on the same day. Formatted days are cached per position in
 * dates, and setHistories clears that cache whenever it replaces the list.
 */
package com.tellevia.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.tellevia.ui.bean.History;
import com.tellevia.util.DateHandler;
import com.zstax.android.R;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserVideoAdapter extends BaseAdapter {

    List<History> histories;

    /**
     * Formatted day for each list position, valid only for the current histories list.
     */
    Map<Integer, String> dates = new HashMap<>();

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Holder holder;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) parent.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_user_history, null);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        holder.tvTitle.setText(getItem(position).getTitle());

        // getLasttime is passed to Date(long), which takes milliseconds since the epoch.
        Date date = new Date(getItem(position).getLasttime());
        // Each position is formatted once and reused on later binds.
        if (!dates.containsKey(position)) {
            dates.put(position, DateHandler.formatDate(date, "yyyy-MM-dd"));
        }
        // hide the date header when the previous entry falls on the same day
        if (position > 0 && dates.containsKey(position - 1) && dates.get(position).equals(dates.get(position - 1))) {
            holder.tvDate.setVisibility(View.GONE);
        } else {
            // Shown for the first row, for a new day, or when the previous row's day is not cached
            // yet. That last case happens if row 9 has not been bound when row 10 is.
            holder.tvDate.setVisibility(View.VISIBLE);
            holder.tvDate.setText(dates.get(position));
        }

        holder.tvTime.setText(DateHandler.formatDate(date, "HH:mm"));
        return convertView;
    }

    @Override
    public int getCount() {
        return histories == null ? 0 : histories.size();
    }

    @Override
    public History getItem(int position) {
        return histories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Positions now refer to different entries, so cached days are dropped; kept, they would hide
     * or show the wrong headers.
     */
    public void setHistories(List<History> histories) {
        this.histories = histories;
        dates.clear();
        notifyDataSetChanged();
    }

    public static class Holder {
        @InjectView(R.id.tvTitle)
        public TextView tvTitle;
        @InjectView(R.id.tvDate)
        public TextView tvDate;
        @InjectView(R.id.tvTime)
        public TextView tvTime;

        public Holder(View view) {
            ButterKnife.inject(this, view);
        }
    }
}
