/*
 * Holds one chat message as a row for the xUtils database, with display fields worked out from an
 * IM SDK TIMMessage. Call setMessage before init, which reads the message and fills the fields.
 * The first init, or any init while vid is empty, sets identity, status, conversation type, sender
 * name and avatar, a preview text, an element category and the @-mention flag. Every init call
 * also refreshes the read flag and stores the message and its element list as Gson JSON. The live
 * message and element list are @Transient and are not stored; their JSON copies are.
 */
package com.tencent.qcloud.presentation.msg;

import com.google.gson.Gson;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Transient;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMFaceElem;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMTextElem;
import com.tencent.imsdk.ext.message.TIMMessageExt;

import java.util.ArrayList;
import java.util.List;

public class DBMessage {
    /**
     * Primary key column of the table.
     */
    @Id
    private int id;
    //当前用户ID
    private String vid;
    //本条消息唯一表示
    private String msgId;
    //消息时间戳
    private long timestamp;
    //消息类型
    private int type;

    @Transient
    public static final int Invalid = 1;
    @Transient
    public static final int C2C = 2;
    @Transient
    public static final int Text = 2;
    @Transient
    public static final int Group = 3;
    @Transient
    public static final int Image = 3;
    @Transient
    public static final int System = 4;
    @Transient
    public static final int Sound = 5;
    @Transient
    public static final int Location = 6;
    @Transient
    public static final int File = 7;
    @Transient
    public static final int Custom = 8;
    @Transient
    public static final int Face = 9;
    @Transient
    public static final int GroupTips = 10;
    @Transient
    public static final int GroupSystem = 11;
    @Transient
    public static final int SNSTips = 12;
    @Transient
    public static final int ProfileTips = 13;
    @Transient
    public static final int Video = 14;
    @Transient
    public static final int UGC = 15;


    //首个元素的类型，取值见上方常量
    private int elemType;
    //会话P2P 对方的UID 群聊 群ID
    private String peer;
    //消息内容
    private String text;
    //当前第一个msg对象
    @Transient
    private TIMMessage message;
    //第一个msg对象的data数据
    private String messageData;
    //发送者的昵称
    private String nickName;
    //发送者的头像
    private String faceUrl;
    //消息在用户被读了
    private boolean isRead;
    //消息中有@
    private boolean atMe;
    //发送者
    private String sender;
    //消息是发送方
    private boolean self;
    //发送状态
    //0 无效 1 发送中 2 发送成功 3 发送失败 4 已删除 5 导入 6 已被撤销
    private int status;
    //是否需要显示进度条 0 不需要  1 需要
    private int upload;
    //消息数组
    @Transient
    List<TIMElem> elems;
    /**
     * Gson JSON of elems, stored in place of the transient list.
     */
    private String elemsData;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getVid() {
        return vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getElemType() {
        return elemType;
    }

    public void setElemType(int elemType) {
        this.elemType = elemType;
    }

    public String getPeer() {
        return peer;
    }

    public void setPeer(String peer) {
        this.peer = peer;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public TIMMessage getMessage() {
        return message;
    }

    public void setMessage(TIMMessage message) {
        this.message = message;
    }

    public String getMessageData() {
        return messageData;
    }

    public void setMessageData(String messageData) {
        this.messageData = messageData;
    }

    public boolean isRead() {
        return isRead;
    }

    public void setRead(boolean read) {
        isRead = read;
    }

    //初始化
    public void init(String v) {
        // Only an object whose vid is null or empty gets its identity and display fields filled. A
        // message built from a stored row already has vid set, so a later init only refreshes
        // isRead, messageData, elems and elemsData.
        if (vid == null || vid.equals("")) {
            Gson gson = new Gson();
            vid = v;
            atMe = false;
            //msg ID
            msgId = message.getMsgId();
            //消息时间戳
            timestamp = message.timestamp();
            //消息发送者
            sender = message.getSender();
            //消息状态
            switch (message.status()) {
                // The case labels are constants of the SDK's status enum, not the int constants
                // above. For example, this Invalid is the enum value and maps to 0, not 1. A
                // status not listed leaves status unchanged.
                case Invalid:
                    status = 0;
                    break;
                case Sending:
                    status = 1;
                    break;
                case SendSucc:
                    status = 2;
                    break;
                case SendFail:
                    status = 3;
                    break;
                case HasDeleted:
                    status = 4;
                    break;
                case LocalImported:
                    status = 5;
                    break;
                case HasRevoked:
                    status = 6;
                    break;
            }
            self = message.isSelf();
            //聊天类型
            switch (message.getConversation().getType()) {
                // The labels again name the SDK conversation-type enum, while the assignments use
                // this class's ints. So a C2C chat stores type 2 and a group stores type 3.
                case C2C:
                    type = C2C;
                    nickName = "";
                    // For C2C the profile nickname is used, and if it is still empty the sender ID
                    // is used instead.
                    if (nickName.equals("") && message.getSenderProfile() != null) {
                        nickName = message.getSenderProfile().getNickName();
                    }
                    if (message.getSenderProfile() != null) {
                        faceUrl = message.getSenderProfile().getFaceUrl();
                    }
                    if (nickName.equals("")) {
                        nickName = message.getSender();
                    }
                    break;
                case Group:
                    type = Group;
                    nickName = "";
                    // Groups try the member's name card first, then the profile nickname, then the
                    // sender ID.
                    if (message.getSenderGroupMemberProfile() != null) {
                        nickName = message.getSenderGroupMemberProfile().getNameCard();
                    }
                    if (nickName.equals("") && message.getSenderProfile() != null) {
                        nickName = message.getSenderProfile().getNickName();
                    }
                    if (message.getSenderProfile() != null) {
                        faceUrl = message.getSenderProfile().getFaceUrl();
                    }
                    if (nickName.equals("")) {
                        nickName = message.getSender();
                    }
                    break;
                // A system conversation leaves type, nickName and faceUrl as they were.
                case System:
                    break;
            }

            // Set to 1 only for image, sound, file, video and UGC elements, which the upload field
            // marks as needing a progress bar.
            upload = 0;
            //取第一个消息展示
            switch (message.getElement(0).getType()) {
                case Text:
                case Face:
                    elemType = Text;
                    text = "";
                    // Every element is joined in order: each face becomes "[表情]", text is copied,
                    // and other kinds are skipped. For example, text "hi", then a face, then text
                    // "!" gives "hi[表情]!".
                    for (int i = 0; i < message.getElementCount(); i++) {
                        if (message.getElement(i) instanceof TIMFaceElem) {
                            text += "[表情]";
                        } else if (message.getElement(i) instanceof TIMTextElem) {
                            text += ((TIMTextElem) message.getElement(i)).getText();
                        }
                    }
                    break;
                case Image:
                    elemType = Image;
                    text = "[图片]";
                    upload = 1;
                    break;
                case Sound:
                    elemType = Sound;
                    text = "[语音]";
                    upload = 1;
                    break;
                case File:
                    elemType = File;
                    text = "[文件]";
                    upload = 1;
                    break;
                case Location:
                    elemType = Location;
                    text = "[位置]";
                    break;
                case Custom:
                    elemType = Custom;
                    // The custom payload is read as JSON into QuoteData, and its action parameter
                    // is then read as JSON into CustomMsg. Any exception is swallowed and leaves
                    // cm null.
                    TIMCustomElem custom = (TIMCustomElem) message.getElement(0);
                    CustomMsg cm = null;
                    try {
                        QuoteData quote = gson.fromJson(new String(custom.getData()), QuoteData.class);
                        if(quote != null){
                            cm = gson.fromJson(quote.getActionParam(), CustomMsg.class);
                        }
                    } catch(Exception e){}
                    // Only user action 1001 sets the preview. For any other action, or a parse
                    // failure, text is left unset.
                    if(cm != null && cm.getUserAction() == 1001) {
                        text = cm.getContent();
                        if (text != null && cm.getImages() != null && cm.getImages().size() > 0) {
                            int len = text.length();
                            for (MsgImage msgImage : cm.getImages()) {
                                if (msgImage == null) {
                                    continue;
                                }
                                // Image indices refer to the original content. lt is how much the
                                // text has grown from earlier replacements, so each range is
                                // shifted by it. For example, in a 10-character content an image
                                // at 2–5 (3 chars) becomes the 4-char "[表情]", so the length is 11
                                // and lt = 1. A later image at 7–9 is then cut at 8–10.
                                int lt = text.length() - len;
                                int start = msgImage.startIndex + lt;
                                int end = msgImage.getEndIndex() + lt;
                                // A range that falls outside the current text, or runs backwards,
                                // is skipped rather than allowed to throw.
                                if (start < 0 || end < start || end > text.length()) {
                                    continue;
                                }
                                text = text.substring(0, start) + "[表情]" + text.substring(end, text.length());
                            }
                        }
                        if (cm.getUsers() != null && cm.getUsers().size() > 0) {
                            for (MsgUser user : cm.getUsers()) {
                                // The mention check compares against vid, which was already set
                                // from v above. A mention of this user or of "all" sets atMe, and
                                // the first match ends the loop.
                                if(user.getVid() != null && (user.getVid().equals(vid) || user.getVid().equals("all"))){
                                    atMe = true;
                                    break;
                                }
                            }
                        }
                    }
                    break;
                case Video:
                    elemType = Video;
                    text = "[视频]";
                    upload = 1;
                    break;
                case UGC:
                    elemType = UGC;
                    text = "[视频]";
                    upload = 1;
                    break;
                case GroupTips:
                    elemType = GroupTips;
                    text = "[系统消息]";
                    break;
                case GroupSystem:
                    elemType = GroupSystem;
                    text = "[系统消息]";
                    break;
                // SNS and profile tips leave elemType and text unset.
                case SNSTips:
                    break;
                case ProfileTips:
                    break;
            }

            //聊天id
            peer = message.getConversation().getPeer();
        }
        //是否已读
        isRead = (new TIMMessageExt(message)).isRead();
        //第一条消息保存
        messageData = new Gson().toJson(message);

        // The element list is rebuilt from scratch on each call, replacing any list set earlier,
        // and then serialized into elemsData.
        long count = message.getElementCount();
        elems = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            elems.add(message.getElement(i));
        }
        elemsData = new Gson().toJson(elems);
    }

    public boolean isAtMe() {
        return atMe;
    }

    public void setAtMe(boolean atMe) {
        this.atMe = atMe;
    }

    public List<TIMElem> getElems() {
        return elems;
    }

    public void setElems(List<TIMElem> elems) {
        this.elems = elems;
    }

    public String getElemsData() {
        return elemsData;
    }

    public void setElemsData(String elemsData) {
        this.elemsData = elemsData;
    }

    public boolean isSelf() {
        return self;
    }

    public void setSelf(boolean self) {
        this.self = self;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getFaceUrl() {
        return faceUrl;
    }

    public void setFaceUrl(String faceUrl) {
        this.faceUrl = faceUrl;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public int getUpload() {
        return upload;
    }

    public void setUpload(int upload) {
        this.upload = upload;
    }
}
