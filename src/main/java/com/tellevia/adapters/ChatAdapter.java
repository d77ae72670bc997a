/*
 * Draws the chat's message list from the same list object the activity passes to the constructor.
 * A row layout is inflated once per recycled view, and its sub-views are cached in a ViewHolder
 * kept as the view's tag. Each Message then draws itself into that holder through showMessage.
 * Because one holder serves many messages over time, each showMessage shown here begins with
 * clearView before filling it.
 */
package com.tellevia.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tellevia.model.Message;
import com.zstax.android.R;

import java.util.List;

/**
 * 聊天界面的消息列表，每行由消息自己的 showMessage 绘制
 */
public class ChatAdapter extends ArrayAdapter<Message> {

    /**
     * Kept separately because getView needs the layout id to inflate new rows.
     */
    private int resourceId;

    public ChatAdapter(Context context, int resource, List<Message> objects) {
        super(context, resource, objects);
        resourceId = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(resourceId, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.leftMessage = (RelativeLayout) convertView.findViewById(R.id.leftMessage);
            viewHolder.rightMessage = (RelativeLayout) convertView.findViewById(R.id.rightMessage);
            viewHolder.leftPanel = (RelativeLayout) convertView.findViewById(R.id.leftPanel);
            viewHolder.rightPanel = (RelativeLayout) convertView.findViewById(R.id.rightPanel);
            viewHolder.sending = (ProgressBar) convertView.findViewById(R.id.sending);
            viewHolder.error = (ImageView) convertView.findViewById(R.id.error);
            viewHolder.leftAvatar = (ImageView) convertView.findViewById(R.id.leftAvatar);
            viewHolder.rightAvatar = (ImageView) convertView.findViewById(R.id.rightAvatar);
            viewHolder.sender = (TextView) convertView.findViewById(R.id.sender);
            viewHolder.systemMessage = (TextView) convertView.findViewById(R.id.systemMessage);
            viewHolder.rightDesc = (TextView) convertView.findViewById(R.id.rightDesc);
            viewHolder.ivVoice = (ImageView) convertView.findViewById(R.id.ivVoice);
            // The holder is stored on the view so a recycled row skips all twelve findViewById
            // lookups.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // getItem reads the backing list given to the constructor, so adding to that list and
        // calling notifyDataSetChanged is enough to show new rows.
        getItem(position).showMessage(viewHolder, getContext());
        return convertView;
    }

    /**
     * Public and static so Message code in another package can be handed it in showMessage and
     * reach the row's views directly.
     */
    public static class ViewHolder {
        public RelativeLayout leftMessage, rightMessage;
        public RelativeLayout leftPanel, rightPanel;
        public ProgressBar sending;
        public ImageView error;
        public ImageView leftAvatar, rightAvatar;
        public TextView sender;
        public TextView systemMessage;
        public TextView rightDesc;
        public ImageView ivVoice;
    }
}
