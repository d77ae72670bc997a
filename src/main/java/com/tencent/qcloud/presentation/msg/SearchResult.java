/*
 * Bundles what one row displays: the conversation, its matching messages and their count, a
 * display text, a time in seconds and an unread count. The fields are independent, so length is
 * not derived from messages and must be set alongside it.
 */
package com.tencent.qcloud.presentation.msg;

import java.util.List;

/**
 * 会话列表或搜索结果中的一行
 */
public class SearchResult {
    /**
     * A DBConversation's millisecond timestamp must be divided by 1000 before it goes into
     * timestamp here.
     */
    private DBConversation conversation;
    private List<DBMessage> messages;
    //命中的消息条数
    private int length;
    //显示的文字，可能含 HTML
    private String text;
    //秒
    private long timestamp;
    private long unread;

    public DBConversation getConversation() {
        return conversation;
    }

    public void setConversation(DBConversation conversation) {
        this.conversation = conversation;
    }

    public List<DBMessage> getMessages() {
        return messages;
    }

    public void setMessages(List<DBMessage> messages) {
        this.messages = messages;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getUnread() {
        return unread;
    }

    public void setUnread(long unread) {
        this.unread = unread;
    }
}
