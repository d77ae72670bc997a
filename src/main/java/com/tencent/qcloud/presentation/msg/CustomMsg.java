/*
 * Carries one rich text message as plain fields: content holds the raw input, images marks
 * emoticon spans within content, and users lists who is mentioned. An instance travels as JSON
 * inside a QuoteData envelope.
 */
package com.tencent.qcloud.presentation.msg;

import java.util.List;

/**
 * 带表情和@用户的文本消息，userAction 为 1001 时 actionParam 为 "EIMAMSG_QUOTE"
 */
public class CustomMsg {
    private int userAction;
    private String actionParam;
    //输入框的原文，表情以其序号数字占位
    private String content;
    /**
     * Spans index into content, so changing content without shifting them misplaces emoticons;
     * both lists stay null until set.
     */
    private List<MsgImage> images;
    private List<MsgUser> users;

    public int getUserAction() {
        return userAction;
    }

    public void setUserAction(int userAction) {
        this.userAction = userAction;
    }

    public String getActionParam() {
        return actionParam;
    }

    public void setActionParam(String actionParam) {
        this.actionParam = actionParam;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<MsgImage> getImages() {
        return images;
    }

    public void setImages(List<MsgImage> images) {
        this.images = images;
    }

    public List<MsgUser> getUsers() {
        return users;
    }

    public void setUsers(List<MsgUser> users) {
        this.users = users;
    }
}
