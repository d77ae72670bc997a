/*
 * Lists Video items, showing each title and a thumbnail loaded with Glide, with ic_video_default
 * shown if loading fails. Screen width and density are read from Session at construction. The
 * image height is derived from them once, on the first inflate, and applied on every bind. Rows
 * are recycled through a ButterKnife-bound Holder stored as the view tag.
 */
package com.tellevia.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.bumptech.glide.Glide;
import com.tellevia.ui.bean.Video;
import com.tellevia.util.Session;
import com.zstax.android.R;

import java.util.List;

public class FindVideoAdapter extends BaseAdapter {

    List<Video> videos;

    int width;
    float density;
    int imgHeight;

    public FindVideoAdapter() {
        width = (int) Session.getSession().get("screen_width");
        density = (float) Session.getSession().get("screen_density");
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) parent.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_find_video, null);
            holder = new Holder(convertView);
            convertView.setTag(holder);
            // Computed on the first inflate only: one third of the width left after 35 dp of gaps.
            // For example, width 1080 px at density 3 gives (1080 − 105) / 3 = 325 px.
            if (imgHeight == 0) {
                imgHeight = (int) ((width - 35 * density) / 3);
            }
        } else {
            holder = (Holder) convertView.getTag();
        }

        holder.tvTitle.setText(getItem(position).getTitle());

        holder.ivIcon.setVisibility(View.VISIBLE);
        // Recycled rows keep their existing params and only have the height reset to imgHeight.
        if (holder.ivIcon.getLayoutParams() == null) {
            holder.ivIcon.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, imgHeight));
        } else {
            holder.ivIcon.getLayoutParams().height = imgHeight;
        }
        Glide.with(parent.getContext()).load(getItem(position).getThumb()).error(R.mipmap.ic_video_default).into(holder.ivIcon);
        return convertView;
    }

    @Override
    public int getCount() {
        // A null list counts as zero items, so no row is bound before setVideos supplies one.
        return videos == null ? 0 : videos.size();
    }

    @Override
    public Video getItem(int position) {
        return videos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Keeps the caller's list by reference and asks the view to rebind.
     */
    public void setVideos(List<Video> videos) {
        this.videos = videos;
        notifyDataSetChanged();
    }

    public static class Holder {
        @InjectView(R.id.tvTitle)
        public TextView tvTitle;
        @InjectView(R.id.ivIcon)
        public ImageView ivIcon;

        public Holder(View view) {
            ButterKnife.inject(this, view);
        }
    }

}
