/*
 * Base for chat UI message models that wrap either a live IM SDK message or a stored DBMessage.
 * Every accessor checks the live message first and falls back to the stored one, returning a
 * neutral default when both are null. When binding, a subclass's showMessage goes through
 * getBubbleView, which picks the left or right panel, sets the avatar, sender label, bubble
 * background and time row, and returns the layout to fill. Static fields hold the conversation,
 * message handler, account and quote callback shared by every instance, plus per-sender listener
 * caches. setHasTime must run before binding, because getBubbleView reads hasTime.
 */
package com.tellevia.model;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.tellevia.adapters.ChatAdapter;
import com.tellevia.global.App;
import com.tellevia.im.account.Account;
import com.tellevia.ui.BrowserActivity;
import com.tellevia.util.StringHandler;
import com.tellevia.util.TimeUtil;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMElemType;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageStatus;
import com.tencent.imsdk.ext.message.TIMMessageExt;
import com.tencent.qcloud.presentation.msg.DBConversation;
import com.tencent.qcloud.presentation.msg.DBMessage;
import com.tencent.qcloud.presentation.msg.MessageHandler;
import com.zstax.android.R;

import java.util.HashMap;
import java.util.Map;

public abstract class Message {

    protected final String TAG = "Message";
    /**
     * Shared by all instances; its portrait becomes the left avatar for non-group stored messages,
     * and null falls back to the default drawable.
     */
    public static DBConversation conversation;
    /**
     * Used by remove to delete stored messages, so it must be set before remove runs on a
     * DBMessage-backed instance.
     */
    public static MessageHandler messageHandler;
    /**
     * Supplies the right-side avatar for the current user's messages; getBubbleView reads it for
     * every self message.
     */
    public static Account account;
    /**
     * Live SDK message; when non-null it takes precedence over msg in every accessor.
     */
    TIMMessage message;
    /**
     * Stored message, consulted only when message is null.
     */
    DBMessage msg;
    private String key;
    private String desc;
    /**
     * Whether the time row above this message is shown; set by the setHasTime overloads and read
     * by getBubbleView.
     */
    private boolean hasTime;
    /**
     * Static quote callback; when null, group avatars get no long-press listener and no click
     * listener.
     */
    private static OnUserQuote onUserQuote;

    /**
     * Long-press listeners cached per sender ID, so each closure keeps the sender and name
     * captured on first bind until setOnUserQuote clears the map.
     */
    private static Map<String, View.OnLongClickListener> listeners = new HashMap<>();
    /**
     * Click listeners cached per sender ID; the shown code never removes entries, not even in
     * setOnUserQuote.
     */
    private static Map<String,View.OnClickListener> clickListeners = new HashMap<>();

    /**
     * 获取实际的消息
     */
    public TIMMessage getMessage() {
        if (message != null) return message;
        if (msg != null) return msg.getMessage();
        return null;
    }

    /**
     * 获取消息时间
     */
    public long timestamp() {
        if (message != null) return message.timestamp();
        if (msg != null) return msg.getTimestamp();
        return 0;
    }

    /**
     * 显示消息
     *
     * @param viewHolder 界面样式
     */
    public abstract void showMessage(ChatAdapter.ViewHolder viewHolder, Context context);

    /**
     * 显示状态
     */
    public void showStatus(final ChatAdapter.ViewHolder viewHolder) {
        // The live status enum drives the sending spinner and the error icon; SendFail also hides
        // the left panel.
        if (message != null) {
            switch (message.status()) {
                case Sending:
                    viewHolder.error.setVisibility(View.GONE);
                    viewHolder.sending.setVisibility(View.VISIBLE);
                    break;
                case SendSucc:
                    viewHolder.error.setVisibility(View.GONE);
                    viewHolder.sending.setVisibility(View.GONE);
                    break;
                case SendFail:
                    viewHolder.error.setVisibility(View.VISIBLE);
                    viewHolder.sending.setVisibility(View.GONE);
                    viewHolder.leftPanel.setVisibility(View.GONE);
                    break;
            }
        } else if (msg != null) {
            // Stored status codes 1, 2 and 3 get the same treatment as Sending, SendSucc and
            // SendFail above; any other code leaves both indicators untouched.
            switch (msg.getStatus()) {
                case 1:
                    viewHolder.error.setVisibility(View.GONE);
                    viewHolder.sending.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    viewHolder.error.setVisibility(View.GONE);
                    viewHolder.sending.setVisibility(View.GONE);
                    break;
                case 3:
                    viewHolder.error.setVisibility(View.VISIBLE);
                    viewHolder.sending.setVisibility(View.GONE);
                    viewHolder.leftPanel.setVisibility(View.GONE);
                    break;
            }
        }

        // The voice indicator is hidden for non-sound messages; for a sound message its visibility
        // is left unchanged here.
        if (msg != null && msg.getElemType() != DBMessage.Sound) {
            viewHolder.ivVoice.setVisibility(View.GONE);
        } else if (message != null && message.getElement(0).getType() != TIMElemType.Sound) {
            viewHolder.ivVoice.setVisibility(View.GONE);
        }

    }

    public boolean isSelf() {
        if (message != null) return message.isSelf();
        if (msg != null) return msg.isSelf();
        return false;
    }

    /**
     * 获取撤回消息提要
     */
    public String getRevokeSummary() {
        String revoke_by_self = "\u4f60\u64a4\u56de\u4e86\u4e00\u6761\u6d88\u606f";
        // Format for revokes by others; %1$s receives the sender's display name or ID.
        String revoke_by_other = "%1$s 撤回了一条消息";
        if (message != null && message.status() == TIMMessageStatus.HasRevoked) {
            if (message.isSelf()) {
                return revoke_by_self;
            } else {
                // Starts from the raw sender ID and replaces it with the nickname in one-to-one
                // chats, or with the name card in groups, when that value is non-empty.
                String id = message.getSender();
                if (message.getConversation().getType() == TIMConversationType.C2C && message.getSenderProfile() != null &&
                        !TextUtils.isEmpty(message.getSenderProfile().getNickName())) {
                    id = message.getSenderProfile().getNickName();
                } else if (message.getConversation().getType() == TIMConversationType.Group && message.getSenderGroupMemberProfile() != null && !TextUtils.isEmpty(message.getSenderGroupMemberProfile().getNameCard())) {
                    id = message.getSenderGroupMemberProfile().getNameCard();
                }
                return String.format(revoke_by_other, id);
            }
        } else if (msg != null && msg.getStatus() == 6) {
            if (msg.isSelf()) {
                return revoke_by_self;
            } else {
                String id = msg.getNickName();
                return String.format(revoke_by_other, id);
            }
        }
        // Null means the message is not revoked, which is the signal checkRevoke tests.
        return null;
    }

    /**
     * 已撤回的消息只在系统提示行显示撤回提要
     *
     * @return 消息已撤回
     */
    public boolean checkRevoke(ChatAdapter.ViewHolder viewHolder) {
        // A revoked message hides both panels and reuses the time row for the summary. A true
        // result means binding should stop, because getBubbleView would reset that row.
        String summary = getRevokeSummary();
        if (summary == null) return false;
        viewHolder.leftPanel.setVisibility(View.GONE);
        viewHolder.rightPanel.setVisibility(View.GONE);
        viewHolder.systemMessage.setVisibility(View.VISIBLE);
        viewHolder.systemMessage.setText(summary);
        return true;
    }

    public abstract String getSummary();

    public void remove() {
        if (message != null) {
            // Live messages are deleted through the SDK extension; stored ones go through the
            // shared messageHandler.
            TIMMessageExt messageExt = new TIMMessageExt(message);
            messageExt.remove();
        } else if (msg != null) {
            Message.messageHandler.removeMessage(msg);
        }
    }

    /**
     * 判断是否应该显示时间气泡
     *
     * @param message 上一条消息
     */
    public void setHasTime(TIMMessage message) {
        // With no previous message, such as the first one in the list, the time is always shown.
        if (message == null) {
            hasTime = true;
            return;
        }
        if (this.message != null) {
            // The time shows only when this message is more than 5 * 60 = 300 timestamp units
            // after the previous one. For 1400 against 1000 the gap is 400, so it is shown; for
            // 1200 against 1000 the gap is 200, so it is hidden. A negative gap is also hidden.
            hasTime = this.message.timestamp() - message.timestamp() <= 5 * 60 ? false : true;
        } else if (msg != null) {
            hasTime = msg.getTimestamp() - message.timestamp() <= 5 * 60 ? false : true;
        }
    }

    /**
     * Same 300-unit rule as the TIMMessage overload, taking the previous timestamp from a stored
     * message.
     */
    public void setHasTime(DBMessage message) {
        if (message == null) {
            hasTime = true;
            return;
        }
        if (this.message != null) {
            hasTime = this.message.timestamp() - message.getTimestamp() <= 5 * 60 ? false : true;
        } else if (msg != null) {
            hasTime = msg.getTimestamp() - message.getTimestamp() <= 5 * 60 ? false : true;
        }
    }

    /**
     * Forces the time row on, whatever the neighbouring messages are.
     */
    public void setHasTime() {
        hasTime = true;
    }

    /**
     * 判断消息发送状态是否失败
     */
    public boolean isSendFail() {
        // Stored status 3 counts as failed, matching the SendFail branch of showStatus.
        if (message != null) {
            return message.status() == TIMMessageStatus.SendFail;
        } else if (msg != null) {
            return msg.getStatus() == 3;
        }
        return false;
    }

    /**
     * 子类View的初始化和复用需要自行处理
     *
     * @param viewHolder 界面引用
     */
    protected void clearView(ChatAdapter.ViewHolder viewHolder) {
        // Children and the click handler are cleared because holders are reused across rows; each
        // getBubbleView call here also reapplies its panel, avatar and time-row binding.
        getBubbleView(viewHolder).removeAllViews();
        getBubbleView(viewHolder).setOnClickListener(null);
    }

    /**
     * 获取消息气泡区域
     *
     * @param viewHolder 界面引用
     */
    public RelativeLayout getBubbleView(ChatAdapter.ViewHolder viewHolder) {
        // Besides returning the bubble, this binds the row's time, description, side, avatar,
        // sender label and listeners. Visibility is set again on every call because holders are
        // recycled.
        viewHolder.systemMessage.setVisibility(hasTime ? View.VISIBLE : View.GONE);
        if (message != null) {
            viewHolder.systemMessage.setText(TimeUtil.getChatTimeStr(message.timestamp()));
            showDesc(viewHolder);
            if (message.isSelf()) {
                viewHolder.leftPanel.setVisibility(View.GONE);
                viewHolder.rightPanel.setVisibility(View.VISIBLE);

                // The user's own avatar comes from the shared account portrait, or the default
                // drawable when that is empty.
                if (!StringHandler.isEmpty(account.getProtrait())) {
                    Glide.with(viewHolder.rightAvatar.getContext()).load(account.getProtrait()).centerCrop().into(viewHolder.rightAvatar);
                } else {
                    viewHolder.rightAvatar.setImageResource(R.drawable.friend);
                }


                // Image, UGC and file messages use the media background; all other types use the
                // coloured bubble.
                if (this instanceof ImageMessage || this instanceof UGCMessage || this instanceof FileMessage) {
                    viewHolder.rightMessage.setBackgroundResource(R.drawable.bg_media_right);
                } else {
                    viewHolder.rightMessage.setBackgroundResource(R.drawable.bg_bubble_blue);
                }
                return viewHolder.rightMessage;
            } else {
                viewHolder.leftPanel.setVisibility(View.VISIBLE);
                viewHolder.rightPanel.setVisibility(View.GONE);
                // Group messages show a sender label and get quote and profile listeners on the
                // avatar.
                if (message.getConversation().getType() == TIMConversationType.Group) {
                    viewHolder.sender.setVisibility(View.VISIBLE);
                    String name = "";
                    // The display name falls back from group name card to profile nickname to raw
                    // sender ID. An empty card with the nickname Ann gives Ann; if both are empty,
                    // the ID is shown.
                    if (message.getSenderGroupMemberProfile() != null) name = message.getSenderGroupMemberProfile().getNameCard();
                    if (name.equals("") && message.getSenderProfile() != null) name = message.getSenderProfile().getNickName();
                    if (name.equals("")) name = message.getSender();
                    final String sender = message.getSender();
                    final String nick = name;
                    viewHolder.sender.setText(name);
                    if (message.getSenderProfile() != null && !StringHandler.isEmpty(message.getSenderProfile().getFaceUrl())) {
                        Glide.with(viewHolder.leftAvatar.getContext()).load(message.getSenderProfile().getFaceUrl()).centerCrop().into(viewHolder.leftAvatar);
                    } else {
                        viewHolder.leftAvatar.setImageResource(R.drawable.friend);
                    }
                    // A cached listener is reused as is, even if the sender's name has changed
                    // since it was created.
                    if (listeners.containsKey(message.getSender())) {
                        viewHolder.leftAvatar.setOnLongClickListener(listeners.get(message.getSender()));
                    } else if(Message.onUserQuote!=null){
                        // A long press hands the sender ID and display name to the quote callback
                        // and consumes the event.
                        View.OnLongClickListener   longClickListener = new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                Message.onUserQuote.onQuote(sender, nick);
                                return true;
                            }
                        };
                        listeners.put(message.getSender(), longClickListener);
                        viewHolder.leftAvatar.setOnLongClickListener(listeners.get(message.getSender()));
                    }else{
                        viewHolder.leftAvatar.setOnLongClickListener(null);
                    }

                    if (clickListeners.containsKey(message.getSender())) {
                        viewHolder.leftAvatar.setOnClickListener(clickListeners.get(message.getSender()));
                    } else if(Message.onUserQuote!=null){
                        // A tap opens BrowserActivity on a profile page, with the access token
                        // (read at tap time) and the sender ID URI-encoded into the url extra.
                        View.OnClickListener clickListener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(v.getContext(), BrowserActivity.class);
                                intent.putExtra("url","https://m.app-host.example/apph5/pages/groupManagement/personal-information.html?vid="+Uri.encode(App.getInstance().getAccessToken())+"&ueserId="+ Uri.encode(sender));
                                v.getContext().startActivity(intent);
                            }
                        };
                        clickListeners.put(message.getSender(), clickListener);
                        viewHolder.leftAvatar.setOnClickListener(clickListeners.get(message.getSender()));
                    }else{
                        viewHolder.leftAvatar.setOnClickListener(null);
                    }

                } else {
                    // One-to-one live messages always get a profile click listener, whether or not
                    // onUserQuote is set.
                    viewHolder.sender.setVisibility(View.GONE);
                    if (message.getSenderProfile() != null && !StringHandler.isEmpty(message.getSenderProfile().getFaceUrl())) {
                        Glide.with(viewHolder.leftAvatar.getContext()).load(message.getSenderProfile().getFaceUrl()).centerCrop().into(viewHolder.leftAvatar);
                    } else {
                        viewHolder.leftAvatar.setImageResource(R.drawable.friend);
                    }
                    final String sender = message.getSender();
                    if (clickListeners.containsKey(message.getSender())) {
                        viewHolder.leftAvatar.setOnClickListener(clickListeners.get(message.getSender()));
                    } else {
                        View.OnClickListener clickListener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(v.getContext(), BrowserActivity.class);
                                intent.putExtra("url","https://m.app-host.example/apph5/pages/groupManagement/personal-information.html?vid="+Uri.encode(App.getInstance().getAccessToken())+"&ueserId="+ Uri.encode(sender));
                                v.getContext().startActivity(intent);
                            }
                        };
                        clickListeners.put(message.getSender(), clickListener);
                        viewHolder.leftAvatar.setOnClickListener(clickListeners.get(message.getSender()));
                    }

                }
                if (this instanceof ImageMessage || this instanceof UGCMessage || this instanceof FileMessage) {
                    viewHolder.leftMessage.setBackgroundResource(R.drawable.bg_media_left);
                } else {
                    viewHolder.leftMessage.setBackgroundResource(R.drawable.bg_bubble_gray);
                }
                return viewHolder.leftMessage;
            }
        } else if (msg != null) {
            // The stored path mirrors the live path, but names and avatars come from fields saved
            // on the DBMessage.
            viewHolder.systemMessage.setText(TimeUtil.getChatTimeStr(msg.getTimestamp()));

            showDesc(viewHolder);

            if (msg.isSelf()) {
                viewHolder.leftPanel.setVisibility(View.GONE);
                viewHolder.rightPanel.setVisibility(View.VISIBLE);

                if (!StringHandler.isEmpty(account.getProtrait())) {

                    // Any exception from the Glide load is swallowed here.
                    try {
                        Glide.with(viewHolder.rightAvatar.getContext()).load(account.getProtrait()).centerCrop().into(viewHolder.rightAvatar);
                    } catch (Exception e) {
                    }

                } else {
                    viewHolder.rightAvatar.setImageResource(R.drawable.friend);
                }

                if (this instanceof ImageMessage || this instanceof UGCMessage || this instanceof FileMessage) {
                    viewHolder.rightMessage.setBackgroundResource(R.drawable.bg_media_right);
                } else {
                    viewHolder.rightMessage.setBackgroundResource(R.drawable.bg_bubble_blue);
                }
                return viewHolder.rightMessage;
            } else {
                viewHolder.leftPanel.setVisibility(View.VISIBLE);
                viewHolder.rightPanel.setVisibility(View.GONE);
                if (msg.getType() == DBMessage.Group) {
                    viewHolder.sender.setVisibility(View.VISIBLE);
                    // Stored group messages use the saved nickname directly, with no name-card or
                    // ID fallback.
                    String name = msg.getNickName();
                    final String sender = msg.getSender();

                    viewHolder.sender.setText(name);
                    if (!StringHandler.isEmpty(msg.getFaceUrl())) {
                        Glide.with(viewHolder.leftAvatar.getContext()).load(msg.getFaceUrl()).centerCrop().into(viewHolder.leftAvatar);
                    } else {
                        viewHolder.leftAvatar.setImageResource(R.drawable.friend);
                    }

                    if (listeners.containsKey(msg.getSender())) {
                        viewHolder.leftAvatar.setOnLongClickListener(listeners.get(msg.getSender()));
                    } else if(Message.onUserQuote!=null){
                        final String nick = name;
                        View.OnLongClickListener   longClickListener = new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                Message.onUserQuote.onQuote(sender, nick);
                                return true;
                            }
                        };
                        listeners.put(msg.getSender(), longClickListener);
                        viewHolder.leftAvatar.setOnLongClickListener(listeners.get(msg.getSender()));
                    }else{
                        viewHolder.leftAvatar.setOnLongClickListener(null);
                    }

                    if (clickListeners.containsKey(msg.getSender())) {
                        viewHolder.leftAvatar.setOnClickListener(clickListeners.get(msg.getSender()));
                    } else if(Message.onUserQuote!=null){
                        View.OnClickListener clickListener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(v.getContext(), BrowserActivity.class);
                                intent.putExtra("url","https://m.app-host.example/apph5/pages/groupManagement/personal-information.html?vid="+Uri.encode(App.getInstance().getAccessToken())+"&ueserId="+ Uri.encode(sender));
                                v.getContext().startActivity(intent);
                            }
                        };
                        clickListeners.put(msg.getSender(), clickListener);
                        viewHolder.leftAvatar.setOnClickListener(clickListeners.get(msg.getSender()));
                    }else{
                        viewHolder.leftAvatar.setOnClickListener(null);
                    }

                } else {
                    viewHolder.sender.setVisibility(View.GONE);
                    // Non-group stored messages take the left avatar from the shared
                    // conversation's portrait, not from the message.
                    if (conversation != null && !StringHandler.isEmpty(conversation.getProtrait())) {
                        Glide.with(viewHolder.leftAvatar.getContext()).load(conversation.getProtrait()).centerCrop().into(viewHolder.leftAvatar);
                    } else {
                        viewHolder.leftAvatar.setImageResource(R.drawable.friend);
                    }

                    final String sender = msg.getSender();
                    if (clickListeners.containsKey(msg.getSender())) {
                        viewHolder.leftAvatar.setOnClickListener(clickListeners.get(msg.getSender()));
                    } else {
                        View.OnClickListener clickListener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(v.getContext(), BrowserActivity.class);
                                intent.putExtra("url","https://m.app-host.example/apph5/pages/groupManagement/personal-information.html?vid="+Uri.encode(App.getInstance().getAccessToken())+"&ueserId="+ Uri.encode(sender));
                                v.getContext().startActivity(intent);
                            }
                        };
                        clickListeners.put(msg.getSender(), clickListener);
                        viewHolder.leftAvatar.setOnClickListener(clickListeners.get(msg.getSender()));
                    }


                }

                if (this instanceof ImageMessage || this instanceof UGCMessage || this instanceof FileMessage) {
                    viewHolder.leftMessage.setBackgroundResource(R.drawable.bg_media_left);
                } else {
                    viewHolder.leftMessage.setBackgroundResource(R.drawable.bg_bubble_gray);
                }
                return viewHolder.leftMessage;
            }
        }
        // Null when neither message source is set.
        return null;
    }

    /**
     * 保存消息
     */
    public abstract void save();

    /**
     * 消息发送者
     */
    public String getSender() {
        if (message != null) {
            // Never returns null; a missing sender or message becomes an empty string.
            return message.getSender() == null ? "" : message.getSender();
        } else if (msg != null) {
            return msg.getSender() == null ? "" : msg.getSender();
        }
        return "";
    }

    public String getDesc() {
        return desc;
    }

    public boolean getHasTime() {
        return hasTime;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public String getText() {
        return "";
    }

    public String getMsgId() {
        // Unlike getSender, this returns null when no ID is available.
        String str = null;
        if (message != null) {
            str = message.getMsgId();
        } else if (msg != null) {
            str = msg.getMsgId();
        }
        return str;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    private void showDesc(ChatAdapter.ViewHolder viewHolder) {
        // The description shows only when it is non-null and non-empty; otherwise the view is
        // hidden, so recycled rows drop old text.
        if (desc != null && !desc.equals("")) {
            viewHolder.rightDesc.setVisibility(View.VISIBLE);
            viewHolder.rightDesc.setText(desc);
        } else {
            viewHolder.rightDesc.setVisibility(View.GONE);
        }
    }

    public static void setOnUserQuote(OnUserQuote onUserQuote) {
        // Clearing the long-press cache makes the next bind create closures that call the new
        // callback; cached click listeners are kept.
        Message.onUserQuote = onUserQuote;
        listeners.clear();
    }

    /**
     * Receives the sender ID and display name when a group avatar is long-pressed.
     */
    public interface OnUserQuote {
        void onQuote(String id, String nickname);
    }

}
