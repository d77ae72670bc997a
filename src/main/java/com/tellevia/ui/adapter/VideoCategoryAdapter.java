/*
 * Shows Category items as tiles holding a title and a Glide-loaded thumbnail, with the default
 * video icon shown if loading fails. The image height is half the screen width left after 40 dp of
 * gaps. It is computed on the first inflate from the screen width and density read from Session,
 * then applied on every bind. Recycled rows reuse the Holder stored in the view tag.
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
import com.tellevia.ui.bean.Category;
import com.tellevia.util.Session;
import com.zstax.android.R;

import java.util.List;

/**
 * 分类项目 adapter
 */
public class VideoCategoryAdapter extends BaseAdapter {

    List<Category> categories;

    int width;
    float density;
    int imgHeight;

    public VideoCategoryAdapter() {
        width = (int) Session.getSession().get("screen_width");
        density = (float) Session.getSession().get("screen_density");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Holder holder;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) parent.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_video_category, null);
            holder = new Holder(convertView);
            convertView.setTag(holder);
            // For example, width 1080 px at density 3 gives (1080 − 120) / 2 = 480 px.
            if (imgHeight == 0) {
                imgHeight = (int) ((width - 40 * density) / 2);
            }
        } else {
            holder = (Holder) convertView.getTag();
        }

        holder.tvTitle.setText(getItem(position).getTitle());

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
        // A null list counts as zero items until setCategories supplies one.
        return categories == null ? 0 : categories.size();
    }

    @Override
    public Category getItem(int position) {
        return categories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Stores the list by reference and asks the view to rebind.
     */
    public void setCategories(List<Category> categories) {
        this.categories = categories;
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
