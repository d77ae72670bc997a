/*
 * Outer layer of a two-step encoding: reading a quote means parsing this object, then parsing its
 * actionParam string again to get the inner CustomMsg.
 */
package com.tencent.qcloud.presentation.msg;

/**
 * 引用/@消息的外层数据：userAction 为 8，actionParam 是 CustomMsg 的 JSON 字符串
 */
public class QuoteData {
    private int userAction;
    private String actionParam;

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
}
