/*
 * Downloads a list of image URLs on an AsyncTask, saves each one into the device gallery and
 * reports progress through an optional callback. Build it with an activity, the URLs and an id,
 * set the callback, then call beginDownLoad. For each URL the task decodes the image, writes it to
 * a temporary file on external storage and inserts the bitmap into the media store. The resolved
 * local path is collected and handed to the finished callback.
 */
package com.tellevia.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class DownloadImageUtils {
    Activity activity;
    private List<String> images;
    private DownloadWebImgTask task;
    private int materialId;
    private DownloadImageCallBack callBack;

    public DownloadImageUtils(Activity mActivity, List<String> mUrl, int materialId) {
        images = mUrl;
        this.materialId = materialId;
        task = new DownloadWebImgTask(mUrl);
        this.activity = mActivity;
    }

    /**
     * Returns this for chaining; set it before beginDownLoad or start is never delivered.
     */
    public DownloadImageUtils setDownloadCallBack(DownloadImageCallBack downloadCallBack) {
        callBack = downloadCallBack;
        return this;
    }

    /**
     * The task is built once in the constructor, and an AsyncTask may execute only once, so a
     * second call throws IllegalStateException.
     */
    public void beginDownLoad() {
        task.execute();
    }

    public class DownloadWebImgTask extends AsyncTask<String, Void, String> {

        private List<String> images;
        /**
         * Local paths of the images saved so far, in download order, passed to finished.
         */
        private List<String> names;

        public DownloadWebImgTask(List<String> url) {
            this.images = url;
            names = new ArrayList<>();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (callBack != null)
                callBack.start();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // finished gets the doInBackground result and the collected path list, on the UI
            // thread.
            if (callBack != null)
                callBack.finished(s, names);
        }

        @Override
        protected String doInBackground(String... params) {

            String filePath = Environment.getExternalStorageDirectory() + "/示例图库/";// 创建存放图片的文件夹
            File fp = new File(filePath);
            fp.mkdirs();
            String name = "";
            String localPicUri = "";
            for (int i = 0; i < images.size(); i++) {
                URL url = null;
                InputStream is = null;
                Bitmap bm = null;

                String imageUrl = images.get(i);// 将要下载的图片的链接地址

                // The name comes from DateHandler.getcode(3) and serves only a temporary file that
                // is deleted afterwards.
                name = DateHandler.getcode(3);

                File file = new File(fp, name + ".png");// 每个图片的名称

                // When a file with that name already exists, the URL is skipped with no path added
                // and no progress call.
                if (!file.exists()) {
                    try {
                        file.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    try {
                        url = new URL(imageUrl);

                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();

                        // Connecting times out after 8 s and reading after 30 s; any exception in
                        // this block deletes the temporary file and moves on to the next URL.
                        conn.setConnectTimeout(8 * 1000);
                        conn.setReadTimeout(30 * 1000);
                        conn.setRequestMethod("GET");
                        is = conn.getInputStream();

                        bm = BitmapFactory.decodeStream(is);
                        is.close();
                        conn.disconnect();
                        BufferedOutputStream bos = null;
                        bos = new BufferedOutputStream(new FileOutputStream(file));
                        // A null bitmap means the stream was not decodable; bm.recycle below then
                        // throws, so the catch handles it.
                        if (bm != null)
                            bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                        bos.close();


                        localPicUri = onTakeSnapshotResult(bm);// 保存到相册并取得本地路径

                        names.add(localPicUri);

                        bm.recycle();
                        if (callBack != null)
                            callBack.processing(i, localPicUri);
                        file.delete();
                    } catch (Exception e) {
                        e.printStackTrace();
                        file.delete();
                    }
                }
            }
            // Returns the last saved path up to its first dot, for example "0/Pictures/1.jp" gives
            // "0/Pictures/1"; with no dot, a leading dot or no saved image it is "".
            return localPicUri.substring(0, localPicUri.indexOf(".") > 0 ? localPicUri.indexOf(".") : 0);
        }
    }

    /**
     * Inserts the bitmap into the gallery, resolves its file path, asks the media scanner to index
     * it, then returns a trimmed form of that path.
     */
    public String onTakeSnapshotResult(Bitmap bitmap) {

        String name = DateHandler.getcode(3) + ".jpg";
        String insertImage = MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmap, name, "示例");
        String localPath = UriToPathUtil.getRealFilePath(activity, Uri.parse(insertImage));
        // Above KitKat it uses MediaScannerConnection; older versions get the scan-file broadcast
        // instead.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            MediaScannerConnection.scanFile(activity, new String[]{localPath}, new String[]{"image/jpeg"}, null);
        } else {
            activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + localPath)));
        }
        // Cuts from the first '0' past index 0 and drops the last character:
        // "/storage/emulated/0/Pictures/1.jpg" becomes "0/Pictures/1.jp".
        int start = 0;
        if (localPath.indexOf("0") > 0)
            start = localPath.indexOf("0");
        ILog.e("okhttp", "保存地址---》" + localPath.substring(start, localPath.length() - 1));
        return localPath.substring(start, localPath.length() - 1);
    }

    /**
     * Calls arrive in order: start once, processing after each saved image, finished once.
     */
    public interface DownloadImageCallBack {
        void start();

        void finished(String code, List<String> row);

        void processing(int index, String localUrl);
    }
}
