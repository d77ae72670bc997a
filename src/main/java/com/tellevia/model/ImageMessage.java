/*
 * An image chat message built from a live TIMMessage, a stored DBMessage, or a local file path for
 * sending. showMessage reads the first element from whichever source is set, decodes the local
 * file at reduced size and adds it to the row's bubble. getSummary gives the revoke text or the
 * image label.
 */
package com.tellevia.model;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.tellevia.adapters.ChatAdapter;
import com.tellevia.global.App;
import com.tencent.imsdk.TIMImageElem;
import com.tencent.imsdk.TIMMessage;
import com.tencent.qcloud.presentation.msg.DBMessage;
import com.zstax.android.R;

/**
 * 图片消息，显示本地图片文件
 */
public class ImageMessage extends Message {

    public ImageMessage(TIMMessage message) {
        this.message = message;
    }

    public ImageMessage(DBMessage message) {
        this.msg = message;
    }

    public ImageMessage(String path) {
        message = new TIMMessage();
        TIMImageElem elem = new TIMImageElem();
        elem.setPath(path);
        message.addElement(elem);
    }

    @Override
    public void showMessage(ChatAdapter.ViewHolder viewHolder, Context context) {
        clearView(viewHolder);
        if (checkRevoke(viewHolder))
            return;

        TIMImageElem elem = null;
        // The live TIMMessage wins when both sources are set; the image is always taken from the
        // first element.
        if (message != null)
            elem = (TIMImageElem) message.getElement(0);
        else if (msg != null)
            elem = (TIMImageElem) msg.getElems().get(0);

        // Decoded at about a third of the screen width, e.g. a 3000px photo on a 1080px screen is
        // sampled down 8 times to 375px.
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass reads only the width and height into options and allocates no pixels, so
        // the sample size can be chosen before the real decode.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(elem.getPath(), options);
        // BitmapFactory rounds inSampleSize down to a power of two, so a ratio of 5 decodes at a
        // quarter of the size. The max with 1 keeps images narrower than a third of the screen at
        // full size.
        options.inSampleSize = Math.max(1, options.outWidth / (context.getResources().getDisplayMetrics().widthPixels / 3));
        options.inJustDecodeBounds = false;
        ImageView imageView = new ImageView(App.getInstance());
        imageView.setImageBitmap(BitmapFactory.decodeFile(elem.getPath(), options));
        getBubbleView(viewHolder).addView(imageView);
        showStatus(viewHolder);
    }

    @Override
    public String getSummary() {
        String s = getRevokeSummary();
        if (s == null)
            s = App.getInstance().getString(R.string.summary_image);
        return s;
    }

    @Override
    public void save() {

    }
}
