/*
 * Adapts Video items for the home screen, two per row, and reports the total height the list needs
 * so a caller can size the list view. Image height and row height are measured once, on the first
 * inflate, and at that moment the OnSizeChanged callback receives getCountHeight. Each position's
 * click listener comes from the listeners map and is attached to both the image and the title.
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

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeVideoAdapter extends BaseAdapter {

    List<Video> videos;

    int width;
    float density;
    int imgHeight;
    int lineHeight;
    Context context;
    OnSizeChanged onSizeChanged;
    Map<Integer, View.OnClickListener> listeners = new HashMap<>();

    public HomeVideoAdapter(Context context, List<Video> videos) {
        this.context = context;
        this.videos = videos;
        width = (int) Session.getSession().get("screen_width");
        density = (float) Session.getSession().get("screen_density");
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Holder holder;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) parent.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_home_video, null);
            holder = new Holder(convertView);
            convertView.setTag(holder);
            // lineHeight is 0 only before the first row is inflated, so this measuring and the
            // callback run once per adapter. A listener set later, or a list replaced by
            // setVideos, triggers no further report.
            if (lineHeight == 0) {
                // measure(0, 0) passes UNSPECIFIED specs, giving the row's natural height before
                // its image receives a fixed height.
                convertView.measure(0, 0);
                imgHeight = (int) ((width - 35 * density) / 3);
                // Row height is the measured row plus the image height plus 22 dp. For example,
                // 150 + 325 + 66 = 541 px at density 3.
                lineHeight = convertView.getMeasuredHeight() + imgHeight + (int) (22 * density);
                if (onSizeChanged != null) {
                    onSizeChanged.onSizeChanged(getCountHeight());
                }
            }
        } else {
            holder = (Holder) convertView.getTag();
        }

        holder.tvTitle.setText(getItem(position).getTitle());

        holder.ivIcon.setVisibility(View.VISIBLE);
        if (holder.ivIcon.getLayoutParams() == null) {
            holder.ivIcon.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, imgHeight));
        } else {
            holder.ivIcon.getLayoutParams().height = imgHeight;
        }
        Glide.with(context).load(getItem(position).getThumb()).error(R.mipmap.ic_video_default).into(holder.ivIcon);
        if (!listeners.containsKey(position)) {
        }
        // listeners.get returns null for a position with no entry, which leaves both views without
        // a click listener.
        holder.ivIcon.setOnClickListener(listeners.get(position));
        holder.tvTitle.setOnClickListener(listeners.get(position));
        return convertView;
    }

    @Override
    public int getCount() {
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

    public void setVideos(List<Video> videos) {
        this.videos = videos;
        notifyDataSetChanged();
    }

    /**
     * Two items share a row, so ct rounds up: 5 items give 3 rows. The height is rows ×
     * lineHeight, plus 1 px, plus 5 dp between rows, e.g. 3 × 541 + 1 + 30 = 1654 px at density 3.
     */
    public int getCountHeight() {
        int ct = (getCount() + 1) / 2;
        return lineHeight * ct + 1 + (int) (5 * density * (ct - 1));
    }

    /**
     * Must be set before the first getView call to receive the size report.
     */
    public void setOnSizeChanged(OnSizeChanged onSizeChanged) {
        this.onSizeChanged = onSizeChanged;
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
