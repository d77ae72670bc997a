/*
 * Turns a group system element, taken from either a live SDK message or a stored DBMessage, into a
 * one-line notice for the chat list's system row. Each constructor fills one of the two inherited
 * fields. getSummary reads the first element from whichever field is set, and showMessage hides
 * both side panels before putting that summary into the system text view.
 */
package com.tellevia.model;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.tellevia.adapters.ChatAdapter;
import com.tencent.imsdk.TIMGroupMemberInfo;
import com.tencent.imsdk.TIMGroupSystemElem;
import com.tencent.imsdk.TIMMessage;
import com.tencent.qcloud.presentation.msg.DBMessage;

public class GroupSystemMessage extends Message {

    /**
     * getSummary checks this live-message field first whenever it is non-null.
     */
    public GroupSystemMessage(TIMMessage message){
        this.message = message;
    }

    /**
     * Messages built this way are read only when the live-message field is null.
     */
    public GroupSystemMessage(DBMessage message){
        msg = message;
    }

    @Override
    public void showMessage(ChatAdapter.ViewHolder viewHolder, Context context) {
        // Both bubble panels are hidden so a reused row shows nothing but the system text.
        viewHolder.leftPanel.setVisibility(View.GONE);
        viewHolder.rightPanel.setVisibility(View.GONE);
        viewHolder.systemMessage.setVisibility(View.VISIBLE);
        viewHolder.systemMessage.setText(getSummary());
    }

    @Override
    public String getSummary() {
        Log.e("http","getSummarygetSummarygetSummarygetSummary");
        TIMGroupSystemElem e=null;
        if(message!=null){
            // Only the first element is read, and the cast requires it to be a group system
            // element.
            e = (TIMGroupSystemElem) message.getElement(0);
        }else if(msg!=null){
            e = (TIMGroupSystemElem ) msg.getElems().get(0);
        }
        Log.e("http","getSummarygetSummarygetSummarygetSummary"+e.toString());
        StringBuilder stringBuilder = new StringBuilder();
        String summary = "";
        // Each handled subtype puts the operator's nickname in front of a fixed suffix; any other
        // subtype leaves the summary as an empty string.
        switch (e.getSubtype()){
            case TIM_GROUP_SYSTEM_INVITED_TO_GROUP_TYPE:
                stringBuilder.append(e.getOpUserInfo().getNickName());
                summary = stringBuilder.toString()+"加入了本群";
                break;
            case TIM_GROUP_SYSTEM_QUIT_GROUP_TYPE:
                stringBuilder.append(e.getOpUserInfo().getNickName());
                summary = stringBuilder.toString() + "主动退出讨论组";
                break;
            case TIM_GROUP_SYSTEM_CREATE_GROUP_TYPE:
                stringBuilder.append(e.getOpUserInfo().getNickName());
                summary = stringBuilder.toString() + "创建群聊";
                break;
        }
        return summary;
    }

    /**
     * Nothing is persisted for this message type.
     */
    @Override
    public void save() {

    }

    private String getName(TIMGroupMemberInfo member){
        return member.getNameCard().equals("") ? member.getUser() : member.getNameCard();
    }
}
