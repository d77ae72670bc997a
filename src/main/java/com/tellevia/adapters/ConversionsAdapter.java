/*
 * Shows one row per conversation from a list of SearchResult items. Each item pairs a stored
 * DBConversation with its latest text, time and unread count. setSearchResult swaps in the
 * caller's list and redraws. getView reuses a Holder kept on the row's tag and sets every field on
 * each call, so recycled rows carry nothing over.
 */
package com.tellevia.adapters;

import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tellevia.util.TimeUtil;
import com.tencent.qcloud.presentation.msg.DBConversation;
import com.tencent.qcloud.presentation.msg.SearchResult;
import com.zstax.android.R;

import java.util.List;

/**
 * Conversation list rows: avatar, name, last text (may hold HTML such as the red "[有人@我]"),
 * time and unread count.
 */
public class ConversionsAdapter extends BaseAdapter {
    /**
     * Null until setSearchResult is called; getCount returns 0 meanwhile.
     */
    List<SearchResult> results;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_conversation, parent, false);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        SearchResult result = getItem(position);
        DBConversation conversation = result.getConversation();
        // Reset before the optional Glide load, so a row reused from a conversation with a
        // portrait falls back to the default picture when this one has none.
        holder.avatar.setImageResource(R.drawable.friend);
        if (!TextUtils.isEmpty(conversation.getProtrait())) {
            Glide.with(parent.getContext()).load(conversation.getProtrait()).centerCrop().into(holder.avatar);
        }
        // The name falls back to the peer id when the conversation has no nickname.
        holder.name.setText(TextUtils.isEmpty(conversation.getNickname()) ? conversation.getPeer() : conversation.getNickname());
        // A conversation with no messages left has no text.
        holder.text.setText(TextUtils.isEmpty(result.getText()) ? "" : Html.fromHtml(result.getText()));
        holder.time.setText(TimeUtil.getTimeStr(result.getTimestamp()));
        // The count text is written even when hidden; for example 3 shows a visible "3", and 0
        // hides the badge.
        holder.unread.setVisibility(result.getUnread() > 0 ? View.VISIBLE : View.GONE);
        holder.unread.setText(String.valueOf(result.getUnread()));
        return convertView;
    }

    @Override
    public int getCount() {
        return results == null ? 0 : results.size();
    }

    @Override
    public SearchResult getItem(int i) {
        return results.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The list uses the id as the index into its results.
        return i;
    }

    public void setSearchResult(List<SearchResult> results) {
        this.results = results;
        notifyDataSetChanged();
    }

    static class Holder {
        ImageView avatar;
        TextView name, text, time, unread;

        Holder(View v) {
            avatar = (ImageView) v.findViewById(R.id.avatar);
            name = (TextView) v.findViewById(R.id.tvName);
            text = (TextView) v.findViewById(R.id.tvText);
            time = (TextView) v.findViewById(R.id.tvTime);
            unread = (TextView) v.findViewById(R.id.tvUnread);
        }
    }
}
