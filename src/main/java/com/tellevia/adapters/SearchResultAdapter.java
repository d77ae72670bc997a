/*
 * Lists search hits grouped by conversation. Each SearchResult carries the matched messages, an
 * optional stored conversation and a display text. getView takes the title from the first
 * message's peer. It replaces that title with the conversation's nickname, and adds its portrait,
 * when a stored conversation has them.
 */
package com.tellevia.adapters;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tencent.qcloud.presentation.msg.DBConversation;
import com.tencent.qcloud.presentation.msg.SearchResult;
import com.zstax.android.R;

import java.util.List;

/**
 * Message search hits, one row per conversation: the matching text or "查到N条相关消息".
 */
public class SearchResultAdapter extends BaseAdapter {
    /**
     * Null until setSearchResult is called; getCount returns 0 meanwhile.
     */
    List<SearchResult> results;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_result, parent, false);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        SearchResult result = getItem(position);
        // MsgSearch leaves the conversation null when it is not stored, then the peer is shown.
        DBConversation conversation = result.getConversation();
        // Every result must hold at least one message; the first one's peer is the title whenever
        // no stored nickname exists.
        String name = result.getMessages().get(0).getPeer();
        holder.avatar.setImageResource(R.drawable.friend);
        // With no stored conversation, the row keeps the default avatar and the peer id as its
        // name.
        if (conversation != null) {
            if (!TextUtils.isEmpty(conversation.getNickname())) name = conversation.getNickname();
            if (!TextUtils.isEmpty(conversation.getProtrait())) {
                Glide.with(parent.getContext()).load(conversation.getProtrait()).centerCrop().into(holder.avatar);
            }
        }
        holder.name.setText(name);
        holder.text.setText(result.getText());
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
        TextView name, text;

        Holder(View v) {
            avatar = (ImageView) v.findViewById(R.id.avatar);
            name = (TextView) v.findViewById(R.id.tvName);
            text = (TextView) v.findViewById(R.id.tvText);
        }
    }
}
