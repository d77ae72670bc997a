/*
 * Shows a list of chat targets as rows with an avatar, a name, an optional detail line and a group
 * marker; each target is either a one-to-one contact or a group. setSearchResult swaps in a new
 * list and asks the list to redraw. getView reuses row views through a Holder kept in the view's
 * tag, and it picks which ImUser fields to show from the item's chat type.
 */
package com.tellevia.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.bumptech.glide.Glide;
import com.tellevia.ui.bean.ImUser;
import com.tellevia.util.StringHandler;
import com.tencent.qcloud.ui.CircleImageView;
import com.zstax.android.R;

import java.util.List;

public class SelectUserAdapter extends BaseAdapter {
    /**
     * Null until setSearchResult is first called; getCount reports zero in that case, so getItem
     * is never asked for a row.
     */
    List<ImUser> results;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        Holder holder = null;
        // A row is inflated and its Holder stored as the tag only the first time; recycled rows
        // reuse the tag, so the four view lookups are not repeated.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_at_user, null);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // Only "C2C" and "Group" are matched; for any other chat type the row is returned with its
        // views as they were.
        String typeString = getItem(position).getChatType();
        if (typeString.equals("C2C")) {
            // The default drawable is set before the load starts, so it shows until the image
            // arrives.
            if(getItem(position).getPortrait()!=null){
                holder.avatar.setImageResource(R.drawable.friend);
                Glide.with(parent.getContext())
                        .load(getItem(position).getPortrait())
                        .centerCrop()
                        .into(holder.avatar);
            }else {
                // Clearing cancels any load still pending on a recycled view; otherwise that load
                // would replace the default drawable when it finished.
                Glide.clear(holder.avatar);
                holder.avatar.setImageResource(R.drawable.friend);
            }
            // Falls back to the vid when the nickname is empty.
            if(!StringHandler.isEmpty(getItem(position).getNickname())){
                holder.name.setText(getItem(position).getNickname());

            }else{
                holder.name.setText(getItem(position).getVid());

            }
            holder.tvGroup.setVisibility(View.GONE);  //群聊
            // The detail line is hidden when there is no department text; the explicit VISIBLE in
            // the other branch is needed because recycled rows may have been hidden.
            if (TextUtils.isEmpty(getItem(position).getDeptInfo())) {
                holder.info.setVisibility(View.GONE);
            } else {
                holder.info.setVisibility(View.VISIBLE);
                holder.info.setText(getItem(position).getDeptInfo());
            }
        } else if (typeString.equals("Group")) {

            if(getItem(position).getFaceUrl()!=null){
                holder.avatar.setImageResource(R.drawable.friend);
                Glide.with(parent.getContext())
                        .load(getItem(position).getFaceUrl())
                        .centerCrop()
                        .into(holder.avatar);
            }else {
                Glide.clear(holder.avatar);
                holder.avatar.setImageResource(R.drawable.friend);
            }
            if(!StringHandler.isEmpty(getItem(position).getGroupName())){
                holder.name.setText(getItem(position).getGroupName());

            }else{
                holder.name.setText(getItem(position).getGroupId());

            }
            // Group rows always show the group marker and never the detail line, which is the
            // reverse of the C2C branch.
            holder.tvGroup.setVisibility(View.VISIBLE);

            holder.info.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public int getCount() {
        return results == null ? 0 : results.size();
    }

    @Override
    public ImUser getItem(int i) {
        return results.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids change whenever setSearchResult reorders the
        // list.
        return i;
    }


    public void setSearchResult(List<ImUser> results) {
        this.results = results;
        notifyDataSetChanged();
    }

    public static class Holder {
        @InjectView(R.id.avatar)
        public CircleImageView avatar;
        @InjectView(R.id.name)
        public TextView name;
        @InjectView(R.id.info)
        public TextView info;
        @InjectView(R.id.tvGroup)
        public TextView tvGroup;

        public Holder(View v) {
            ButterKnife.inject(this, v);
        }


    }
}
