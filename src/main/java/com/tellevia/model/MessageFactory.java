/*
 * Turns an IM SDK message or a stored DBMessage into the matching Message subclass by its element
 * type. Both overloads use the same mapping and log the type on every call.
 */
package com.tellevia.model;

import android.util.Log;

import com.tencent.imsdk.TIMMessage;
import com.tencent.qcloud.presentation.msg.DBMessage;

/**
 * 消息工厂
 * 从IM的消息转换为UI消息实体
 */
public class MessageFactory {

    /**
     * The class is used only through its static methods, so it cannot be instantiated.
     */
    private MessageFactory(){}

    /**
     * @param message 获取UI消息实体
     */
    public static Message getMessage(TIMMessage message) {
        Message mMessage = null;
        Log.e("http","TIMMessage.getElemType()===>"+message.getElement(0).getType());
        // Only element 0 decides the type, so a message with several elements is classified by its
        // first. Text and Face both become TextMessage.
        switch (message.getElement(0).getType()) {
            case Text:
            case Face:
                mMessage = new TextMessage(message);
                break;
            case Image:
                mMessage = new ImageMessage(message);
                break;
            case Sound:
                mMessage = new VoiceMessage(message);
                break;
            case Video:
                mMessage = new VideoMessage(message);
                break;
            case GroupTips:
                mMessage = new GroupTipMessage(message);
                break;
            case GroupSystem:
                mMessage = new GroupSystemMessage(message);
                break;
            case File:
                mMessage = new FileMessage(message);
                break;
            case Custom:
                mMessage = new CustomMessage(message);
                break;
            case UGC:
                mMessage = new UGCMessage(message);
                break;
            // Unlisted types fall through and the method returns null, so callers must check the
            // result.
            default:
        }
        return mMessage;
    }


    public static Message getMessage(DBMessage message) {
        Log.e("http","DBMessage===>"+message.getElemType());
        Message mMessage = null;
        // Same mapping as above, keyed by the stored integer element-type constants.
        switch (message.getElemType()) {
            case DBMessage.Text:
            case DBMessage.Face:
                mMessage = new TextMessage(message);
                break;
            case DBMessage.Image:
                mMessage = new ImageMessage(message);
                break;
            case DBMessage.Sound:
                mMessage = new VoiceMessage(message);
                break;
            case DBMessage.Video:
                mMessage = new VideoMessage(message);
                break;
            case DBMessage.GroupTips:
                mMessage = new GroupTipMessage(message);
                break;
            case DBMessage.GroupSystem:
                mMessage = new GroupSystemMessage(message);
                break;
            case DBMessage.File:
                mMessage = new FileMessage(message);
                break;
            case DBMessage.Custom:
                mMessage = new CustomMessage(message);
                break;
            case DBMessage.UGC:
                mMessage = new UGCMessage(message);
                break;
            default:
        }
        return mMessage;
    }

}
