/*
 * Builds the chat-list notice for group tip events, reading the tip element from either a live SDK
 * message or a stored DBMessage. showMessage hides both side panels and shows getSummary's text in
 * the system row. getSummary branches on the tip type. For member events it joins the display name
 * of every changed member, each followed by a space, and then appends a localized suffix from the
 * app's string resources. getName picks a name card first, then a changed nickname, then the user
 * id.
 */
package com.tellevia.model;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.tellevia.adapters.ChatAdapter;
import com.tellevia.global.App;
import com.tellevia.util.StringHandler;
import com.tencent.imsdk.TIMGroupMemberInfo;
import com.tencent.imsdk.TIMGroupTipsElem;
import com.tencent.imsdk.TIMGroupTipsElemGroupInfo;
import com.tencent.imsdk.TIMGroupTipsGroupInfoType;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMUserProfile;
import com.tencent.qcloud.presentation.msg.DBMessage;
import com.zstax.android.R;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GroupTipMessage extends Message {


    /**
     * getSummary checks this live-message field before the stored one.
     */
    public GroupTipMessage(TIMMessage message) {
        this.message = message;
    }

    public GroupTipMessage(DBMessage message) {
        msg = message;
    }

    @Override
    public void showMessage(ChatAdapter.ViewHolder viewHolder, Context context) {
        viewHolder.leftPanel.setVisibility(View.GONE);
        viewHolder.rightPanel.setVisibility(View.GONE);
        viewHolder.systemMessage.setVisibility(View.VISIBLE);
        viewHolder.systemMessage.setText(getSummary());
    }

    @Override
    public String getSummary() {
        Log.e("http","GourpTips Message getSummary===>" );
        TIMGroupTipsElem e=null;
        if(message!=null){
             // Only element 0 is used, and the cast requires it to be a group tips element.
             e = (TIMGroupTipsElem) message.getElement(0);
        }else if(msg!=null){
             e = (TIMGroupTipsElem) msg.getElems().get(0);
        }

        StringBuilder stringBuilder = new StringBuilder();
        // Holds the changed members keyed by user id, and the map's iteration order sets the order
        // of names in the summary.
        Set set = e.getChangedGroupMemberInfo().entrySet();
        if(e == null || e.getTipsType()==null) return "";
        Log.e("http","e.getTipsType()===>"+e.getTipsType() );
        switch (e.getTipsType()) {
            case Join:
                // For example, two changed members resolving to A and B give "A B " followed by
                // the join suffix.
                for (Iterator it = set.iterator(); it.hasNext();) {
                    Map.Entry<String, TIMGroupMemberInfo> entry = (Map.Entry<String, TIMGroupMemberInfo>) it.next();
                    stringBuilder.append(getName(e, entry.getValue()) + " ");
                }
                return stringBuilder.toString() + App.getInstance().getString(R.string.summary_group_mem_add);
            case Kick:
                for (Iterator it = set.iterator(); it.hasNext();) {
                    Map.Entry<String, TIMGroupMemberInfo> entry = (Map.Entry<String, TIMGroupMemberInfo>) it.next();
                    stringBuilder.append(getName(e, entry.getValue()) + " ");
                }
                return stringBuilder.toString() + App.getInstance().getString(R.string.summary_group_mem_kick);
            case ModifyGroupInfo:
                List<TIMGroupTipsElemGroupInfo> groupInfos = e.getGroupInfoList();
                // Each recognised change adds its own fixed phrase and a space, so several changes
                // in one tip appear in list order. A name change also appends the group name
                // carried by the element.
                if (groupInfos != null && groupInfos.size() > 0) {
                    for (int i = 0; i < groupInfos.size(); i++) {
                        if (groupInfos.get(i).getType() == TIMGroupTipsGroupInfoType.ModifyFaceUrl) {
                            stringBuilder.append("讨论组头像被修改 ");
                        }
                        if (groupInfos.get(i).getType() == TIMGroupTipsGroupInfoType.ModifyIntroduction) {
                            stringBuilder.append("讨论组简介被修改 ");
                        }
                        if (groupInfos.get(i).getType() == TIMGroupTipsGroupInfoType.ModifyNotification) {
                            stringBuilder.append("讨论组公告被修改 ");
                        }
                        if (groupInfos.get(i).getType() == TIMGroupTipsGroupInfoType.ModifyName) {
                            stringBuilder.append("讨论组名称被修改为" + e.getGroupName() + " ");
                        }
                        if (groupInfos.get(i).getType() == TIMGroupTipsGroupInfoType.ModifyOwner) {
                            stringBuilder.append("讨论组群主被修改 ");
                        }
                    }
                }
                // An empty list, or one holding only unchecked types, produces an empty string.
                return stringBuilder.toString();
            case SetAdmin:
            case CancelAdmin:
                // Both admin changes share one generic message that names no member.
                return App.getInstance().getString(R.string.summary_group_admin_change);
            case Quit:
                // Uses the operator's raw user id rather than a looked-up display name.
                return e.getOpUser() + App.getInstance().getString(R.string.summary_group_mem_quit);
            case ModifyMemberInfo:
                for (Iterator it = set.iterator(); it.hasNext();) {
                    Map.Entry<String, TIMGroupMemberInfo> entry = (Map.Entry<String, TIMGroupMemberInfo>) it.next();
                    stringBuilder.append(getName(e, entry.getValue()) + " ");
                }
                return stringBuilder + App.getInstance().getString(R.string.summary_group_mem_modify);
        }
        // Tip types without a case fall through to an empty summary.
        return "";
    }

    @Override
    public void save() {

    }

    /**
     * A non-empty name card wins. Otherwise a non-empty nickname from the element's changed user
     * profiles is used, and failing that the bare user id. For example, an empty card plus a
     * changed profile with nickname "Nick" returns "Nick".
     */
    private String getName(TIMGroupTipsElem e, TIMGroupMemberInfo member) {
        if (member.getNameCard().equals("")) {
            if (e.getChangedUserInfo().containsKey(member.getUser())) {
                TIMUserProfile profile = e.getChangedUserInfo().get(member.getUser());
                String name = profile.getNickName();
                if (!StringHandler.isEmpty(name)) {
                    return name;
                }
            }
            return member.getUser();
        } else {
            return member.getNameCard();
        }
    }
}
