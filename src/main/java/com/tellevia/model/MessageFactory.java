package com.tellevia.model;

import android.util.Log;

import com.tencent.imsdk.TIMMessage;
import com.tencent.qcloud.presentation.msg.DBMessage;

/**
 * 消息工厂
 * 从IM的消息转换为UI消息实体
 */
public class MessageFactory {

    private MessageFactory(){}

    /**
     * @param message 获取UI消息实体
     */
    public static Message getMessage(TIMMessage message) {
        Message mMessage = null;
        Log.e("http","TIMMessage.getElemType()===>"+message.getElement(0).getType());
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
            default:
        }
        return mMessage;
    }


    public static Message getMessage(DBMessage message) {
        Log.e("http","DBMessage===>"+message.getElemType());
        Message mMessage = null;
        switch (message.getElemType()) {
            case 2:
            case 9:
                mMessage = new TextMessage(message);
                break;
            case 3:
                mMessage = new ImageMessage(message);
                break;
            case 5:
                mMessage = new VoiceMessage(message);
                break;
            case 14:
                mMessage = new VideoMessage(message);
                break;
            case 10:
                mMessage = new GroupTipMessage(message);
                break;
            case 11:
                mMessage = new GroupSystemMessage(message);
                break;
            case 7:
                mMessage = new FileMessage(message);
                break;
            case 8:
                mMessage = new CustomMessage(message);
                break;
            case 15:
                mMessage = new UGCMessage(message);
                break;
            default:
        }
        return mMessage;
    }

}
