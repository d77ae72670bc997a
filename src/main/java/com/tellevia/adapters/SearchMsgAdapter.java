/*
 * Lists stored messages that matched a search inside one conversation. Three setters feed it.
 * setAccount supplies the user's avatar and nickname for their own messages, and setAvatars
 * supplies peer avatar URLs keyed by peer id. setMsgs supplies the rows and triggers the redraw,
 * so the other two must be called before it for the first draw to use them.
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
import com.tellevia.im.account.Account;
import com.tellevia.util.TimeUtil;
import com.tencent.qcloud.presentation.msg.DBMessage;
import com.zstax.android.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The matching messages of one conversation. Own messages show the account's avatar and name,
 * others the peer's avatar from setAvatars, else the sender's stored face.
 */
public class SearchMsgAdapter extends BaseAdapter {
    List<DBMessage> msgs;
    /**
     * Must be set before any row whose message isSelf is drawn, because getView reads it without a
     * null check.
     */
    Account account;
    /**
     * Starts empty so lookups work before setAvatars; setAvatars replaces this map object rather
     * than merging into it.
     */
    Map<String, String> avatars = new HashMap<>();

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_msg, parent, false);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        DBMessage msg = getItem(position);
        String url;
        if (msg.isSelf()) {
            url = account.getProtrait();
            holder.name.setText(account.getNickname());
        } else {
            // containsKey decides, not the value. With avatars {"p1": "u"}, a message from p1
            // loads "u", and one from p2 uses its own stored face URL. A key mapped to null yields
            // no URL and leaves the default picture.
            url = avatars.containsKey(msg.getPeer()) ? avatars.get(msg.getPeer()) : msg.getFaceUrl();
            holder.name.setText(msg.getNickName());
        }
        // Reset first so a recycled row never shows the previous message's avatar when this URL is
        // empty.
        holder.avatar.setImageResource(R.drawable.friend);
        if (!TextUtils.isEmpty(url)) {
            Glide.with(parent.getContext()).load(url).centerCrop().into(holder.avatar);
        }
        holder.text.setText(msg.getText());
        holder.time.setText(TimeUtil.getTimeStr(msg.getTimestamp()));
        return convertView;
    }

    @Override
    public int getCount() {
        return msgs == null ? 0 : msgs.size();
    }

    @Override
    public DBMessage getItem(int i) {
        return msgs.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The list uses the id as the index into its messages.
        return i;
    }

    public void setAccount(Account account) {
        this.account = account;
    }

    /**
     * Does not redraw; rows already on screen pick up the new map only at their next getView.
     */
    public void setAvatars(Map<String, String> avatars) {
        this.avatars = avatars;
    }

    public void setMsgs(List<DBMessage> msgs) {
        this.msgs = msgs;
        notifyDataSetChanged();
    }

    static class Holder {
        ImageView avatar;
        TextView name, text, time;

        Holder(View v) {
            avatar = (ImageView) v.findViewById(R.id.avatar);
            name = (TextView) v.findViewById(R.id.tvName);
            text = (TextView) v.findViewById(R.id.tvText);
            time = (TextView) v.findViewById(R.id.tvTime);
        }
    }
}
