/*
 * Wraps a single file element for display, opening and saving. The element comes from either a
 * live TIMMessage or a stored DBMessage; every method reads `message` first and falls back to
 * `msg`. A path-based constructor builds an outgoing message from a local file. `showMessage`
 * draws a file card and caches the extension in `ext`. The click handler needs that cached value:
 * it opens the local file, or downloads it to a cache path first. `save` downloads a copy to the
 * SD card unless one already exists.
 */
package com.tellevia.model;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tellevia.adapters.ChatAdapter;
import com.tellevia.global.App;
import com.tellevia.ui.PdfActivity;
import com.tencent.qcloud.presentation.msg.FileUtil;
import com.tellevia.util.OpenFileUtil;
import com.tellevia.util.StringHandler;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMFileElem;
import com.tencent.imsdk.TIMMessage;
import com.tencent.qcloud.presentation.msg.DBMessage;
import com.zstax.android.R;

import java.util.Locale;

/**
 * 文件消息类
 */

public class FileMessage extends Message {


    /**
     * Blocks a second download while one for this message is running. Both callbacks reset it.
     */
    boolean isDownloading = false;

    public FileMessage(TIMMessage message){
        this.message = message;
    }

    public FileMessage(DBMessage message){
        this.msg = message;
    }

    public FileMessage(String filePath){
        message = new TIMMessage();
        TIMFileElem elem = new TIMFileElem();
        elem.setPath(filePath);

        // Takes the part after the last "/". Without a slash, `lastIndexOf` gives -1 and the whole
        // path is used.
        String filename = filePath.substring(filePath.lastIndexOf("/")+1);
        elem.setFileName(filename);
        message.addElement(elem);
    }

    @Override
    public void showMessage(ChatAdapter.ViewHolder viewHolder, Context context) {

        clearView(viewHolder);
        if(checkRevoke(viewHolder))
            return;

        // Stays null when neither `message` nor `msg` is set, and then `getFileName` below throws.
        TIMFileElem elem=null;
        if(message!=null)
            elem = (TIMFileElem) message.getElement(0);
        else if(msg!=null)
            elem = (TIMFileElem) msg.getElems().get(0);

        LinearLayout itemLayout = (LinearLayout) ((LayoutInflater)App.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_file_msg, null);

        TextView name = (TextView) itemLayout.findViewById(R.id.tvName);
        TextView volume = (TextView) itemLayout.findViewById(R.id.tvVolume);
        TextView ext = (TextView) itemLayout.findViewById(R.id.tvExt);
        // The extension is computed once and cached. For example, "report.v2.docx" gives "docx",
        // while "README" and "file." both end up as "?".
        if(StringHandler.isEmpty(this.ext)){
            int i = elem.getFileName().lastIndexOf(".");
            if(i>-1 && i<elem.getFileName().length())
                this.ext = elem.getFileName().substring(i+1);
            if(StringHandler.isEmpty(this.ext))
                this.ext = "?";
        }
        name.setText(elem.getFileName());
        volume.setText(StringHandler.getVolume(elem.getFileSize()));
        ext.setText(this.ext);
        RelativeLayout bubble = getBubbleView(viewHolder);
        bubble.addView(itemLayout);
        // The whole bubble is clickable, not just the card.
        bubble.setOnClickListener(onClickListener);
        showStatus(viewHolder);
    }


    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // `ext` is empty until `showMessage` has run, so a click before rendering does
            // nothing.
            if(StringHandler.isEmpty(ext))
                return;
            TIMFileElem elem=null;
             if(message!=null)
                elem = (TIMFileElem) message.getElement(0);
            else if(msg!=null)
                elem = (TIMFileElem) msg.getElems().get(0);
            final TIMFileElem file = elem;
            // A file with no local path gets a cache path from its name. `setPath` changes the
            // element itself, so later clicks reuse that path.
            if(StringHandler.isEmpty(elem.getPath())){
                String fileName = elem.getFileName();
                elem.setPath(FileUtil.getCacheFilePath(fileName.substring(fileName.lastIndexOf("/")+1)));
            }
            if(ext.toLowerCase(Locale.getDefault()).equals("pdf--- 暂不处理pdf格式 ---")){

                Log.e("http", "-------------打开PDF-----------");
                Intent intent = new Intent(App.getInstance(),PdfActivity.class);
                intent.putExtra("url", elem.getPath());
                App.getInstance().startActivity(intent);
            }else{
                Log.e("http", "-------------打开"+ext+"-----------");
                // A null intent is treated as a file that is not yet local: a downloading toast is
                // shown and the file is fetched to the element's path.
                Intent intent = OpenFileUtil.openFile(elem.getPath());

                if (intent != null) {
                    try {
                        App.getInstance().startActivity(intent);
                    }catch (Exception e){
                        // Shown when the system has no app that can open the file.
                        Toast.makeText(App.getInstance(), "您的手机没有可以打开本文件的应用", Toast.LENGTH_SHORT).show();
                    }
                }else{
                    //提示正在下载...
                    Toast.makeText(App.getInstance(), App.getInstance().getString(R.string.downloading), Toast.LENGTH_SHORT).show();

                    if(isDownloading)
                        return;
                    isDownloading = true;
                    //开始下载文件
                    elem.getToFile(elem.getPath(), new TIMCallBack() {
                        @Override
                        public void onError(int code, String desc) {
                            isDownloading = false;
                            Toast.makeText(App.getInstance(), "下载失败：" + desc, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onSuccess() {
                            isDownloading = false;
                            //下载完成后调用系统组件打开
                            Intent intent = OpenFileUtil.openFile(file.getPath());
                            if (intent != null)
                                App.getInstance().startActivity(intent);
                        }
                    });
                }
            }
        }
    };

    /**
     * Cached extension, set by `showMessage` and checked by the click handler.
     */
    String ext;
    @Override
    public String getSummary() {
        // A revoke summary takes precedence over the generic file summary.
        String s = getRevokeSummary();
        if(s==null)
            s=App.getInstance().getString(R.string.summary_file);
        return s;
    }

    @Override
    public void save() {
        TIMFileElem elem = null;
        // Does nothing when neither message source is set.
        if(message!=null || msg!=null) {

            if(message!=null)
                elem = (TIMFileElem) message.getElement(0);
            else if(msg!=null)
                elem = (TIMFileElem) msg.getElems().get(0);

            // Uses only the last path segment of the file name as the SD file name.
            String pathArray[]=elem.getFileName().split("/");
            String filename = pathArray[pathArray.length-1];
            final String path = FileUtil.getSDPath(filename);
            // A null SD path stops the save with a toast.
            if(path == null){
                Toast.makeText(App.getInstance(), "SD卡不存在", Toast.LENGTH_SHORT).show();
                return;
            }
            // An existing file with that name is not downloaded again, so it is never overwritten.
            if(FileUtil.isSDFileExist(filename)){
                Toast.makeText(App.getInstance(), App.getInstance().getString(R.string.save_exist),    Toast.LENGTH_SHORT).show();
            }else {
                //开始下载文件
                elem.getToFile(path, new TIMCallBack() {
                    @Override
                    public void onError(int code, String desc) {
                        // A failed download is only logged, with no toast to the user.
                        Log.e("Message", "getFile failed. code: " + code + " errmsg: " + desc);
                    }

                    @Override
                    public void onSuccess() {

                        Toast.makeText(App.getInstance(), "已保存到内存卡tax文件夹", Toast.LENGTH_LONG).show();
                    }
                });
            }
        }
    }
}
