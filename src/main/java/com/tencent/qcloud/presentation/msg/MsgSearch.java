/*
 * Builds SearchResult lists over the local store, both for a text search and for the conversation
 * list, using ConversationHandler and MessageHandler. Every query is scoped by the static vid, so
 * it must be set before calling and is shared by all callers. search groups text matches into one
 * result per peer. getConversions builds one result per conversation from its newest message, its
 * unread count and any unread at-me message, and refreshes one-to-one nicknames along the way.
 */
package com.tencent.qcloud.presentation.msg;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class MsgSearch {

    public static String vid;

    /**
     * Creates new handlers on every call; they still share MessageHandler's static lock.
     */
    public static List<SearchResult> search(Context context, String like) {
        ConversationHandler conversationHandler = new ConversationHandler(context);
        MessageHandler messageHandler = new MessageHandler(context);
        return search(conversationHandler, messageHandler, like);
    }


    /**
     * Results follow the order of each peer's first match, and matches arrive newest first. A
     * result's timestamp therefore comes from that peer's newest match, and so does its text until
     * a second match replaces it with a count. Example: three matches from one peer give length 3,
     * text reporting 3 related messages, and all three in its message list.
     */
    public static List<SearchResult> search(ConversationHandler conversationHandler, MessageHandler messageHandler,String like) {
        List<DBMessage> msgs = messageHandler.getMessagesLike(vid,like);
        List<SearchResult> srs = new ArrayList<>();
        Log.e("im", "msgs : " + new Gson().toJson(msgs));
        if (msgs != null && msgs.size() > 0) {
            for (DBMessage msg : msgs) {
                boolean havePeer = false;
                // Linear scan over the results built so far. A result whose conversation is null
                // never matches, so each message whose conversation lookup found nothing gets a
                // result of its own.
                for (SearchResult sr : srs) {
                    if (sr.getConversation() != null) {
                        if(sr.getConversation().getPeer()!=null && sr.getConversation().getPeer().equals(msg.getPeer())) {
                            havePeer = true;
                            sr.setLength(sr.getLength() + 1);
                            sr.setText("查到" + sr.getLength() + "条相关消息");
                            sr.getMessages().add(msg);
                            break;
                        }
                    }
                }
                if (!havePeer) {
                    SearchResult sr = new SearchResult();
                    DBConversation conversation = conversationHandler.getConversation(vid,msg.getPeer());
                    Log.e("im", "conversation : " + new Gson().toJson(conversation));
                    sr.setConversation(conversation);
                    sr.setLength(1);
                    sr.setTimestamp(msg.getTimestamp());
                    sr.setText(msg.getText());
                    sr.setMessages(new ArrayList<DBMessage>());
                    sr.getMessages().add(msg);
                    srs.add(sr);
                }
            }
        }


        return srs;
    }

    public static List<SearchResult> getConversions(ConversationHandler conversationHandler, MessageHandler messageHandler) {
        List<DBConversation> cons = conversationHandler.getConversations(vid);
        Log.e("http", "cons : " + new Gson().toJson(cons));
        List<SearchResult> srs = new ArrayList<>();
        if (cons != null && cons.size() > 0) {
            for (DBConversation con : cons) {
                // Fetches only the newest non-deleted message, used for the preview text and
                // timestamp.
                List<DBMessage> msgs = messageHandler.getMessages(vid,con.getPeer(), 1, 0);
                long unread = messageHandler.countMessagesUnread(vid,con.getPeer());
                DBMessage atMe = messageHandler.getMessagesAtMe(vid,con.getPeer());
                // Refresh happens only for a one-to-one conversation that already has a nickname
                // (a group keeps its group name). The refreshed one is written back through
                // saveConversation.
                if (con.getType() == DBMessage.C2C && !TextUtils.isEmpty(con.getNickname())) {
                    String nickname = messageHandler.getNickname(vid, con.getPeer());
                    if (!TextUtils.isEmpty(nickname)) {
                        con.setNickname(nickname);
                        conversationHandler.saveConversation(con);
                    }
                }
                SearchResult sr = new SearchResult();
                sr.setConversation(con);
                sr.setUnread(unread);
                sr.setLength(1);
                // With no messages the result keeps no text or timestamp. An unread at-me message
                // takes over the preview behind a red HTML marker, but the timestamp still comes
                // from the newest message.
                if (msgs != null && msgs.size() > 0) {
                    if (atMe != null) {
                        sr.setText("<font color=red>[有人@我]</font>" + atMe.getText());
                    } else {
                        sr.setText(msgs.get(0).getText());
                    }
                    sr.setTimestamp(msgs.get(0).getTimestamp());
                }
                srs.add(sr);
            }

        }


        return srs;
    }

}
