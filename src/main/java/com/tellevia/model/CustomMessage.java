/*
 * Builds and reads custom chat messages whose payload is JSON bytes in a single custom element.
 * Outgoing messages are either a typing notice or a quote/mention message built from the input
 * box, where the emoticon image spans and the mentioned users are packed into an inner CustomMsg
 * JSON nested inside an outer QuoteData JSON. Incoming messages come from a live TIMMessage or a
 * stored DBMessage, and `parse` sets `type`, `data` and `text`. `showMessage` later deserializes
 * `data` again to draw the text with highlighted search matches and scaled emoticon images.
 */
package com.tellevia.model;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.Log;
import android.util.TypedValue;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tellevia.adapters.ChatAdapter;
import com.tellevia.global.App;
import com.tellevia.util.StringHandler;
import com.google.gson.Gson;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageOfflinePushSettings;
import com.tencent.qcloud.presentation.msg.CustomMsg;
import com.tencent.qcloud.presentation.msg.DBMessage;
import com.tencent.qcloud.presentation.msg.MsgImage;
import com.tencent.qcloud.presentation.msg.MsgUser;
import com.tencent.qcloud.presentation.msg.QuoteData;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义消息体
 */

public class CustomMessage extends Message {

    /**
     * `parse` sets INVALID first and then may raise it to TYPING or ATUSER.
     */
    public enum Type {
        TYPING,     // 正在输入
        INVALID,    // 无效
        ATUSER      // @消息
    }

    private String TAG = getClass().getSimpleName();
    /**
     * Written by the typing constructor and matched as the outer userAction in `parse`.
     */
    private final int TYPE_TYPING = 14;
    /**
     * Outer userAction for quote messages. The Editable constructor writes it and the `Custom`
     * case in `parse` matches it.
     */
    private final int Custom = 8;
    /**
     * Stays null until `parse` or `setType` runs, so the push-settings path of the TIMMessage
     * constructor leaves it null.
     */
    private Type type;
    /**
     * Content of an inner 1001 message, returned by both `getText` and `getSummary`. It stays
     * empty for every other message.
     */
    String text = "";

    /**
     * The three push fields are filled only by the TIMMessage constructor, and only when the
     * message has offline push settings.
     */
    private String pushTitle;
    private String pushUrl;
    private String pushDescr;
    public String getPushTitle() {
        return pushTitle;
    }

    public String getPushDescr() {
        return pushDescr;
    }

    public String getPushUrl() {
        return pushUrl;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    /**
     * Only TYPING produces JSON, and the `type` argument is not stored in the field. Any other
     * type leaves `data` empty, so the element carries zero bytes.
     */
    public CustomMessage(Type type){

        message = new TIMMessage();

        String data = "";
        JSONObject obj = new JSONObject();
        try {
            switch (type) {
                case TYPING:
                    obj.put("userAction", TYPE_TYPING);
                    obj.put("actionParam", "EIMAMSG_InputStatus_Ing");
                    data = obj.toString();
                    break;
            }
        } catch (JSONException e) {
            // On failure `data` stays empty and the element is still added.
            Log.e(TAG, "generate json error");
        }

        TIMCustomElem elem = new TIMCustomElem();
        // Encodes with the default charset, which is the same one `parse` decodes with through
        // `new String(data)`.
        elem.setData(data.getBytes());

        //将elem添加到消息
        message.addElement(elem);
    }

    /**
     *
     * @param editInput  输入框的文本信息
     * @param vids   需要@的用戶的id集合
     * @param names  需要@的用戶的name集合
     */
    @SuppressWarnings("unchecked")
	public CustomMessage(Editable editInput, List<String> vids, List<String> names) {

        Gson gson = new Gson();
        message = new TIMMessage();
        //首先获取输入框选中的表情的信息列表
        ImageSpan[] spans = editInput.getSpans(0, editInput.length(), ImageSpan.class);
        // `getSpans` does not promise any order, so the spans are sorted by start offset before
        // the image list is built.
        List<ImageSpan> listSpans = sortByIndex(editInput, spans);
        List<MsgImage> list = new ArrayList<>();
        for (ImageSpan an : listSpans) {
            //获取当前位置
            int start = editInput.getSpanStart(an);
            int end = editInput.getSpanEnd(an);
            // Each emoticon span must cover decimal digits, because `parseInt` throws out of the
            // constructor otherwise. That number later selects `emoticon/<index>.png` in
            // `showMessage`.
            int tag = Integer.parseInt(editInput.subSequence(start, end).toString());
            MsgImage image = new MsgImage();
            image.setStartIndex(start);
            image.setEndIndex(end);
            image.setIndex(tag);
            list.add(image);
        }
        //将输入的文字内容、表情信息、@用戶集合封装为QuoteData
        QuoteData quoteData = new QuoteData();
        // Outer action 8 routes this message into the `Custom` case of `parse`.
        quoteData.setUserAction(Custom);

        CustomMsg customMsg = new CustomMsg();
        // `parse` and `showMessage` render the inner message only when its userAction is 1001.
        customMsg.setUserAction(1001);
        customMsg.setActionParam("EIMAMSG_QUOTE");
        customMsg.setImages(list);
        // The content keeps the digit text under each span, so the stored start and end offsets
        // index into this same string when images are laid back over it.
        customMsg.setContent(editInput.toString());
        customMsg.setUsers(new ArrayList<MsgUser>());
        // `vids` and `names` are parallel lists, and `names` needs at least as many entries as
        // `vids`. An empty `vids` list gives an empty users list.
        int size = vids.size();
        for (int i = 0; i < size; i++) {
            MsgUser user = new MsgUser();
            user.setVid(vids.get(i));
            user.setName(names.get(i));
            customMsg.getUsers().add(user);
        }

      
        // The inner JSON is stored as a string value, so `parse` reads it with `getString` and
        // then deserializes it again with Gson.
        quoteData.setActionParam(gson.toJson(customMsg));

        TIMCustomElem elem = new TIMCustomElem();
        elem.setData(gson.toJson(quoteData).getBytes());

        //将elem添加到消息
        message.addElement(elem);
    }

    public CustomMessage(TIMMessage message){
        this.message = message;
        // With push settings present, only the push fields are read and `parse` is skipped. `data`
        // then stays null, so `showMessage` returns early.
        TIMMessageOfflinePushSettings se=message.getOfflinePushSettings();
        try {
        if(se!=null) {

            Log.e("http", "CustomMessage getDescr===>" + se.getDescr());
            Log.e("http", "CustomMessage getExt===>" + new String(se.getExt()));
            pushDescr = se.getDescr();
            String Ext = new String(se.getExt());
            if (!TextUtils.isEmpty(Ext)) {
                JSONObject ext = new JSONObject(Ext);
                // A non-empty ext must be JSON with a "url" key. Otherwise the exception jumps to
                // the catch below, and `pushUrl` and `pushTitle` stay null.
                pushUrl = ext.getString("url");
            }
            if (se.getAndroidSettings() != null) {
                pushTitle = se.getAndroidSettings().getTitle();
                Log.e("http", "CustomMessage title===>" + se.getAndroidSettings().getTitle());
                Log.e("http", "CustomMessage sound===>" + se.getAndroidSettings().getSound());
            }
        }else{
            // A cast failure, for example when element 0 is not custom, is caught by the outer
            // catch.
            TIMCustomElem elem = (TIMCustomElem) message.getElement(0);
            //获取消息内容
            parse(elem.getData());
        }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * There is no try here, so a failed cast of element 0 propagates to the caller, while errors
     * inside `parse` are caught there.
     */
    public CustomMessage(DBMessage message){
        this.msg = message;
        TIMCustomElem elem = (TIMCustomElem) msg.getElems().get(0);
        //获取消息内容
        parse(elem.getData());
    }

    /**
     * Holds the typing actionParam, the inner JSON of a 1001 message, or the raw string for
     * unknown actions. It is null when `parse` never ran or failed early.
     */
    private String data;

    /**
     * 解析自定义消息
     */
    private void parse(byte[] data){
       // Setting INVALID first means any exception below leaves the message INVALID.
       type = Type.INVALID;
        try {
            Log.e("http", "CustomMessage str===>" + data.length);

            String str = new String(data);
            Log.e("http", "CustomMessage str===>" + str);
            JSONObject jsonObject = new JSONObject(str);
            int action = jsonObject.getInt("userAction");
            switch (action){
                case TYPE_TYPING://根据userAction 判断是否 正在输入...
                    type = Type.TYPING;
                    this.data = jsonObject.getString("actionParam");
                    // An end-of-typing status is INVALID. `data` still holds the status, and
                    // `showMessage` skips it through its "EIMAMSG_InputStatus" check.
                    if(this.data.equals("EIMAMSG_InputStatus_End"))
                        type = Type.INVALID;
                    break;
                case Custom:// 普通消息

                    String param = jsonObject.getString("actionParam");
                    Gson gson = new Gson();
                    CustomMsg c = gson.fromJson(param, CustomMsg.class);
                    // An inner action other than 1001 leaves `type` INVALID and `data` unset, so
                    // nothing is drawn.
                    if (c.getUserAction() == 1001) {
                        type = Type.ATUSER;
                        this.data = param;
                        text = c.getContent();
                    }
                    break;
                default:
                    // Unknown outer actions keep the whole JSON string for `showMessage` to
                    // deserialize.
                    this.data = str;
                    break;
            }
        } catch (Exception e) {
            Log.e(TAG, "parse json error");
            e.printStackTrace();
        }
    }

    /**
     * 在气泡中显示自定义消息
     */
    @Override
    public void showMessage(ChatAdapter.ViewHolder viewHolder, Context context) {

        clearView(viewHolder);
        if(checkRevoke(viewHolder))
            return;

        // Typing statuses and messages with no data draw nothing.
        if(data==null || data.contains("EIMAMSG_InputStatus"))
            return;
        Gson gson = new Gson();
        CustomMsg c = gson.fromJson(data, CustomMsg.class);
        if (c.getUserAction() == 1001) {

            TextView content = new TextView(App.getInstance());
            content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            content.setTextColor(0xff333333);
            text = c.getContent();

            SpannableStringBuilder sps = new SpannableStringBuilder();
            sps.append(text);

            // Colors every occurrence of `getKey()` red, resuming the search after each match.
            // With key "aa" in "aaa", only offsets 0 to 2 are colored.
            if(!StringHandler.isEmpty(getKey()) && c.getContent().contains(getKey())){
                int start = text.indexOf(getKey());
                while (start > -1){
                    ForegroundColorSpan redSpan = new ForegroundColorSpan(0xffff0000);
                    sps.setSpan(redSpan, start, start + getKey().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    start = text.indexOf(getKey(), start + getKey().length());
                }
            }

            if (c.getImages() != null && c.getImages().size() > 0) {
                for (MsgImage msgImage : c.getImages()) {
                    try {
                        AssetManager am = context.getAssets();
                        // A missing asset throws IOException, which is swallowed, so that span is
                        // left as its digit text.
                        InputStream is = am.open(String.format("emoticon/%d.png", msgImage.getIndex()));
                        if (is == null) continue;
                        Bitmap bitmap = BitmapFactory.decodeStream(is);
                        Matrix matrix = new Matrix();
                        int width = bitmap.getWidth();
                        int height = bitmap.getHeight();
                        //设置样式比例
                        float scaleX = 2;
                        float scaleY = 2;
                        matrix.postScale(scaleX, scaleY);
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
                        ImageSpan span = new ImageSpan(context, bitmap, ImageSpan.ALIGN_BASELINE);
                        // The stored offsets must lie inside `text`. Otherwise `setSpan` throws,
                        // which the IOException catch does not handle.
                        sps.setSpan(span, msgImage.getStartIndex(), msgImage.getEndIndex(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        is.close();
                    } catch (IOException e) {
                    }

                }
            }
            content.setText(sps);
            // `clearView` ran first, so each call adds exactly one TextView to the bubble.
            RelativeLayout bubble = getBubbleView(viewHolder);
            bubble.addView(content);
            showStatus(viewHolder);
        }
    }

    @Override
    public String getText() {
        // The content of a 1001 message, filled when it is parsed.
        return text;
    }

    @Override
    public String getSummary() {
        return text;
    }

    @Override
    public void save() {

    }

    /**
     * Copies the spans and sorts them ascending by start offset. Start offsets are non-negative
     * text positions, so the subtraction cannot overflow.
     */
    private List<ImageSpan> sortByIndex(final Editable editInput, ImageSpan[] array) {
        ArrayList<ImageSpan> list = new ArrayList<>();
        for (ImageSpan an : array) {
            list.add(an);
        }
        Collections.sort(list, new Comparator<ImageSpan>() {
            @Override
            public int compare(ImageSpan lhs, ImageSpan rhs) {
                return editInput.getSpanStart(lhs) - editInput.getSpanStart(rhs);
            }
        });
        return list;
    }
}
