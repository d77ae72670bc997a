/*
 * A text chat message made of text and face elements, built from a live TIMMessage, a stored
 * DBMessage, or a plain string for sending. getElems flattens either source into one list that
 * showMessage and getSummary both walk. showMessage builds a spannable with emoticon images and
 * red highlights for the search key and puts it in the row's bubble. getSummary writes each face
 * as a fixed tag and feeds previews and getText.
 */
package com.tellevia.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tellevia.adapters.ChatAdapter;
import com.tellevia.global.App;
import com.tellevia.util.StringHandler;
import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMFaceElem;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMTextElem;
import com.tencent.qcloud.presentation.msg.DBMessage;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 文本消息，由文字和表情元素组成
 */
public class TextMessage extends Message {

    public TextMessage(TIMMessage message) {
        this.message = message;
    }

    public TextMessage(DBMessage message) {
        this.msg = message;
    }

    public TextMessage(String s) {
        message = new TIMMessage();
        TIMTextElem elem = new TIMTextElem();
        elem.setText(s);
        message.addElement(elem);
    }

    /**
     * Returns a fresh list on each call, and the live message takes precedence. A message with
     * neither source yields an empty list, so showMessage draws an empty text and getSummary
     * returns "".
     */
    private List<TIMElem> getElems() {
        List<TIMElem> elems = new ArrayList<>();
        if (message != null) {
            for (int i = 0; i < message.getElementCount(); i++) {
                elems.add(message.getElement(i));
            }
        } else if (msg != null) {
            elems.addAll(msg.getElems());
        }
        return elems;
    }

    @Override
    public void showMessage(ChatAdapter.ViewHolder viewHolder, Context context) {
        clearView(viewHolder);
        if (checkRevoke(viewHolder))
            return;

        TextView content = new TextView(App.getInstance());
        content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        content.setTextColor(0xff333333);
        SpannableStringBuilder sps = new SpannableStringBuilder();
        for (TIMElem elem : getElems()) {
            if (elem instanceof TIMTextElem) {
                sps.append(((TIMTextElem) elem).getText());
            } else if (elem instanceof TIMFaceElem) {
                // The face shows as its index digits when its picture is missing.
                int index = ((TIMFaceElem) elem).getIndex();
                // start records where the digits begin so the image span covers exactly those
                // characters; for example, face 12 appended after "hi" spans 2 to 4.
                int start = sps.length();
                sps.append(String.valueOf(index));
                try {
                    // Emoticon pictures come from the app's assets, named by the face index.
                    InputStream is = context.getAssets().open(String.format("emoticon/%d.png", index));
                    Bitmap bitmap = BitmapFactory.decodeStream(is);
                    is.close();
                    Matrix matrix = new Matrix();
                    // The picture is doubled in both directions before it is wrapped in the span.
                    matrix.postScale(2, 2);
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    // SPAN_EXCLUSIVE_EXCLUSIVE keeps text appended later from being pulled into
                    // the image span.
                    sps.setSpan(new ImageSpan(context, bitmap, ImageSpan.ALIGN_BASELINE), start, sps.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } catch (IOException e) {
                }
            }
        }

        // 搜索关键字标红
        String text = sps.toString();
        // Matching runs on the plain string so positions line up with the builder. Each search
        // resumes after the previous match, so matches never overlap: key "aa" in "aaaa" colors 0
        // to 2 and 2 to 4.
        if (!StringHandler.isEmpty(getKey())) {
            int start = text.indexOf(getKey());
            while (start > -1) {
                sps.setSpan(new ForegroundColorSpan(0xffff0000), start, start + getKey().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                start = text.indexOf(getKey(), start + getKey().length());
            }
        }
        content.setText(sps);
        RelativeLayout bubble = getBubbleView(viewHolder);
        bubble.addView(content);
        showStatus(viewHolder);
    }

    @Override
    public String getSummary() {
        String s = getRevokeSummary();
        if (s != null)
            return s;
        StringBuilder sb = new StringBuilder();
        for (TIMElem elem : getElems()) {
            if (elem instanceof TIMFaceElem) {
                // Faces become a fixed tag so the summary stays plain text.
                sb.append("[表情]");
            } else if (elem instanceof TIMTextElem) {
                sb.append(((TIMTextElem) elem).getText());
            }
        }
        return sb.toString();
    }

    @Override
    public String getText() {
        // Search and previews see the same text as the summary, including the revoke text.
        return getSummary();
    }

    @Override
    public void save() {

    }
}
