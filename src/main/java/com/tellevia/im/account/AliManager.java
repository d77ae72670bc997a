/*
 * Wraps one shared OSS client in static state and moves objects between two configurable buckets
 * and local files, reporting every outcome to a caller-supplied Handler as Message codes.
 * initialize must run first, because it builds the credential provider, client configuration and
 * client that every transfer, presign and setHostId call uses. Asynchronous downloads stream the
 * object content into a file inside the SDK callback and post progress, success or failure
 * messages. Their task handles are kept in a map so that stopDownload can cancel them by path.
 * Uploads post progress and finish messages that carry the object key, and a few synchronous
 * helpers return their results directly.
 */
package com.tellevia.im.account;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.alibaba.sdk.android.oss.model.Range;
import com.tellevia.util.ILog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;

/**
 * All state is static, so every caller shares one client, one pair of bucket names and one task
 * map; setBucketImg, setBucketData and setHostId change them for all later requests.
 */
public class AliManager {

    /**
     * Credential pair handed to the plain-text provider in initialize; the same provider is reused
     * whenever setHostId rebuilds the client.
     */
    private static final String screctKey = "YOUR_ACCESS_KEY_SECRET";
    private static final String accessKey = "YOUR_ACCESS_KEY_ID";
    /**
     * bucketImg serves downloadImage and uploadImage, and bucketData serves every other request;
     * both start with the same name and can be pointed apart through the setters.
     */
    private static String bucketImg = "ztax";
    private static String bucketData = "ztax";
    /**
     * Read by initialize to build the first client; setHostId later overwrites it with a host that
     * has no scheme.
     */
    private static String endpoint = "https://oss-cn-beijing.aliyuncs.com";
    private static OSSCredentialProvider credentialProvider;
    private static ClientConfiguration conf;
    private static Context context;
    private static OSS oss;
    /**
     * Values for Message.what. Progress messages carry a Long[] of {bytes so far, total bytes} in
     * obj, upload finish messages carry the object key, and download finish messages carry
     * nothing.
     */
    public static final int DOWNLOAD_SUCCESS = 10001;
    public static final int DOWNLOAD_PROGRESS = 10002;
    public static final int DOWNLOAD_FAILURE = 10003;
    public static final int UPLOAD_SUCCESS = 10004;
    public static final int UPLOAD_PROGRESS = 10005;
    public static final int UPLOAD_FAILURE = 10006;
    /**
     * Download task handles keyed by the path string exactly as the caller passed it, leading
     * slash included; a later download of the same path replaces the entry, and only stopDownload
     * removes one.
     */
    private static Map<String, OSSAsyncTask> tasks = new HashMap<>();

    /**
     * Must run before any other method, since oss stays null until here; it also keeps the Context
     * that setHostId later needs to rebuild the client.
     */
    public static void initialize(Context context1) {
        context = context1;
        credentialProvider = new OSSPlainTextAKSKCredentialProvider(accessKey, screctKey);
        conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000); // 连接超时，15秒
        conf.setSocketTimeout(15 * 1000); // socket超时，15秒
        conf.setMaxConcurrentRequest(5); // 最大并发请求数，5个
        conf.setMaxErrorRetry(2); // 失败后最大重试次数，2次
        // Built on the application context, so the long-lived static client doesn't keep the
        // passed Activity or Service reachable.
        oss = new OSSClient(context.getApplicationContext(), endpoint, credentialProvider, conf);
    }

    //下载图片,保存路径
    public static void downloadImage(final Handler handler, String path, final String savePath) {
        String srcPath = path;
        // Object keys are used without a leading slash, so "/img/a.png" becomes "img/a.png"; the
        // unstripped path is still what goes into tasks.
        if (path.indexOf("/") == 0) {
            srcPath = path.substring(1);
        }
        GetObjectRequest get = new GetObjectRequest(bucketImg, srcPath);
        // The request runs on the SDK's own threads, so this method returns at once and results
        // reach the caller only through handler.
        OSSAsyncTask taskHandler = oss.asyncGetObject(get, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
            @Override
            public void onSuccess(GetObjectRequest request, GetObjectResult result) {
                // Content length of the returned object, sent as the total in every progress
                // message.
                long totalSize = result.getContentLength();
                long currentSize = 0;
                InputStream inputStream = result.getObjectContent();
                byte[] buffer = new byte[2048];
                int len;
                File file = new File(savePath);
                // Any earlier file at savePath is removed first, so the download always replaces
                // it rather than mixing with old bytes.
                if (file.exists()) {
                    file.delete();
                }
                try (InputStream in = inputStream; OutputStream out = new FileOutputStream(file)) {
                    file.createNewFile();
                    // Reads 2048 bytes at a time and posts one progress message per chunk; a
                    // 5000-byte object gives progress at 2048, 4096 and 5000, followed by
                    // DOWNLOAD_SUCCESS.
                    while ((len = inputStream.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                        out.flush();
                        currentSize += len;
                        Message message = new Message();
                        message.what = DOWNLOAD_PROGRESS;
                        Long[] size = new Long[]{currentSize, totalSize};
                        message.obj = size;
                        handler.sendMessage(message);
                    }
                    handler.sendEmptyMessage(DOWNLOAD_SUCCESS);
                } catch (IOException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(DOWNLOAD_FAILURE);
                }
            }

            // Either exception may be null, depending on whether the problem was local or an error
            // answer from the service; both are only logged, and the caller gets a bare
            // DOWNLOAD_FAILURE with no detail.
            @Override
            public void onFailure(GetObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // 请求异常
                if (clientExcepion != null) {
                    // 本地异常如网络异常等
                    clientExcepion.printStackTrace();
                }
                if (serviceException != null) {
                    // 服务异常
                    ILog.e("test", "ErrorCode : " + serviceException.getErrorCode());
                    ILog.e("test", "RequestId : " + serviceException.getRequestId());
                    ILog.e("test", "HostId : " + serviceException.getHostId());
                    ILog.e("test", "RawMessage : " + serviceException.getRawMessage());
                }
                handler.sendEmptyMessage(DOWNLOAD_FAILURE);
            }
        });
        // Stored under the caller's path, not srcPath, so stopDownload must be given the same
        // string.
        tasks.put(path, taskHandler);
    }

    //上传图片 path 本地文件路径，savePath 保存的对象路径
    public static void uploadImage(final Handler handler, String path, final String savePath) {
        // Only wraps the path in a File; the File overload does the upload.
        File file = new File(path);
        uploadImage(handler, file, savePath);
    }

    //上传图片 file 本地文件，savePath 保存的对象路径
    public static void uploadImage(final Handler handler, File file, final String savePath) {
        // 构造上传请求
        PutObjectRequest put = new PutObjectRequest(bucketImg, savePath, file.getAbsolutePath());
        // SDK progress is forwarded as UPLOAD_PROGRESS with {currentSize, totalSize} and is also
        // logged.
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                ILog.e("test", "onProgress : " + currentSize + "/" + totalSize);
                Message message = new Message();
                message.what = UPLOAD_PROGRESS;
                Long[] size = new Long[]{currentSize, totalSize};
                message.obj = size;
                handler.sendMessage(message);
            }
        });
        // The returned task is not stored in tasks, so an upload can't be cancelled through
        // stopDownload.
        oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                ILog.e("test", "上传  onSuccess : ");
                Message message = new Message();
                message.what = UPLOAD_SUCCESS;
                // The object key is attached so that a receiver running several uploads can tell
                // which one finished.
                message.obj = savePath;
                handler.sendMessage(message);
            }

            // Failure details go only to the log; the caller receives UPLOAD_FAILURE with the
            // object key.
            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // 请求异常
                if (clientExcepion != null) {
                    // 本地异常如网络异常等
                    clientExcepion.printStackTrace();
                    ILog.e("test", "ErrorCode : 本地异常如网络异常等=====>" + clientExcepion.getMessage());
                }
                if (serviceException != null) {
                    // 服务异常
                    ILog.e("test", "ErrorCode : " + serviceException.getErrorCode());
                    ILog.e("test", "RequestId : " + serviceException.getRequestId());
                    ILog.e("test", "HostId : " + serviceException.getHostId());
                    ILog.e("test", "RawMessage : " + serviceException.getRawMessage());
                }
                Message message = new Message();
                message.what = UPLOAD_FAILURE;
                message.obj = savePath;
                handler.sendMessage(message);
            }
        });
    }

    //上传文件,file 本地文件，savePath 保存的对象路径
    public static void upload(final Handler handler, File file, final String savePath) {
        // Same flow as uploadImage, but into bucketData and without the progress log.
        PutObjectRequest put = new PutObjectRequest(bucketData, savePath, file.getAbsolutePath());
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                Message message = new Message();
                message.what = UPLOAD_PROGRESS;
                Long[] size = new Long[]{currentSize, totalSize};
                message.obj = size;
                handler.sendMessage(message);
            }
        });
        oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                Message message = new Message();
                message.what = UPLOAD_SUCCESS;
                message.obj = savePath;
                handler.sendMessage(message);
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // 请求异常
                if (clientExcepion != null) {
                    // 本地异常如网络异常等
                    clientExcepion.printStackTrace();
                }
                if (serviceException != null) {
                    // 服务异常
                    ILog.e("test", "ErrorCode : " + serviceException.getErrorCode());
                    ILog.e("test", "RequestId : " + serviceException.getRequestId());
                    ILog.e("test", "HostId : " + serviceException.getHostId());
                    ILog.e("test", "RawMessage : " + serviceException.getRawMessage());
                }
                Message message = new Message();
                message.what = UPLOAD_FAILURE;
                message.obj = savePath;
                handler.sendMessage(message);
            }
        });
    }


    //判断文件是否存在
    public int isExist(String savePath) {
        // Blocks until the service answers and maps the outcome to HTTP-like codes: 200 when the
        // object exists in bucketData, 404 when it doesn't, and 500 when either exception is
        // thrown.
        try {
            boolean exists = oss.doesObjectExist(bucketData, savePath);
            if (exists) {
                return 200;
            }else {
                return 404;
            }
        } catch (ClientException e) {
            e.printStackTrace();
        } catch (ServiceException e) {
            // 服务异常
            ILog.e("test ErrorCode", e.getErrorCode());
            ILog.e("test RequestId", e.getRequestId());
            ILog.e("test HostId", e.getHostId());
            ILog.e("test RawMessage", e.getRawMessage());
        }
        return 500;
    }

    //下载资源文件,保存路径
    public static void downloadResource(final Handler handler, String path, final String savePath) {
        // Same flow as downloadImage, but reading from bucketData instead of bucketImg.
        String srcPath = path;
        if (path.indexOf("/") == 0) {
            srcPath = path.substring(1);
        }
        GetObjectRequest get = new GetObjectRequest(bucketData, srcPath);
        OSSAsyncTask taskHandler = oss.asyncGetObject(get, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
            @Override
            public void onSuccess(GetObjectRequest request, GetObjectResult result) {
                long totalSize = result.getContentLength();
                long currentSize = 0;
                InputStream inputStream = result.getObjectContent();
                byte[] buffer = new byte[2048];
                int len;
                File file = new File(savePath);
                if (file.exists()) {
                    file.delete();
                }
                try (InputStream in = inputStream; OutputStream out = new FileOutputStream(file)) {
                    file.createNewFile();
                    while ((len = inputStream.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                        out.flush();
                        currentSize += len;
                        Message message = new Message();
                        message.what = DOWNLOAD_PROGRESS;
                        Long[] size = new Long[]{currentSize, totalSize};
                        message.obj = size;
                        handler.sendMessage(message);
                    }
                    handler.sendEmptyMessage(DOWNLOAD_SUCCESS);
                } catch (IOException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(DOWNLOAD_FAILURE);
                }
            }

            @Override
            public void onFailure(GetObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // 请求异常
                if (clientExcepion != null) {
                    // 本地异常如网络异常等
                    clientExcepion.printStackTrace();
                }
                if (serviceException != null) {
                    // 服务异常
                    ILog.e("test", "ErrorCode : " + serviceException.getErrorCode());
                    ILog.e("test", "RequestId : " + serviceException.getRequestId());
                    ILog.e("test", "HostId : " + serviceException.getHostId());
                    ILog.e("test", "RawMessage : " + serviceException.getRawMessage());
                }
                handler.sendEmptyMessage(DOWNLOAD_FAILURE);
            }
        });
        tasks.put(path, taskHandler);
    }

    //downloadData,savePath 保存的文件路径，path 对象路径，按 begin 偏移写入文件
    public static void downloadData(final Handler handler, String path, final String savePath, final int begin, final int end) {
        // Fetches only the bytes begin through end of the object and writes them into savePath
        // starting at file offset begin, so several calls with adjacent ranges can fill one file
        // piece by piece; with begin 1024 and end 2047, the received bytes land at offset 1024
        // onward.
        String srcPath = path;
        if (path.indexOf("/") == 0) {
            srcPath = path.substring(1);
        }
        GetObjectRequest get = new GetObjectRequest(bucketData, srcPath);
        get.setRange(new Range(begin, end));
        // 异步下载
        OSSAsyncTask taskHandler = oss.asyncGetObject(get, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
            @Override
            public void onSuccess(GetObjectRequest request, GetObjectResult result) {
                // Here the content length is the size of the returned range, not of the whole
                // object, so progress counts toward the range.
                long totalSize = result.getContentLength();
                long currentSize = 0;
                InputStream inputStream = result.getObjectContent();
                byte[] buffer = new byte[2048];
                int len;
                File file = new File(savePath);
                // Opened in "rws" mode, which writes content and metadata through to the device on
                // every write. The existing file is kept, unlike in the whole-file downloads, so
                // ranges already written by other calls survive.
                try (InputStream in = inputStream; RandomAccessFile raf = new RandomAccessFile(file, "rws")) {
                    if (!file.exists()) {
                        file.createNewFile();
                    }
                    // Positions the write at begin so that the range lands where it sits in the
                    // object; a begin past the current end grows the file.
                    raf.seek(begin);
                    while ((len = inputStream.read(buffer)) != -1) {
                        raf.write(buffer, 0, len);
                        currentSize += len;
                        Message message = new Message();
                        message.what = DOWNLOAD_PROGRESS;
                        Long[] size = new Long[]{currentSize, totalSize};
                        message.obj = size;
                        handler.sendMessage(message);
                    }
                    handler.sendEmptyMessage(DOWNLOAD_SUCCESS);
                } catch (IOException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(DOWNLOAD_FAILURE);
                }
            }

            @Override
            public void onFailure(GetObjectRequest request, ClientException clientException, ServiceException serviceException) {
                // 请求异常
                if (clientException != null) {
                    // 本地异常如网络异常等
                    clientException.printStackTrace();
                }
                if (serviceException != null) {
                    // 服务异常
                    ILog.e("test", "ErrorCode : " + serviceException.getErrorCode());
                    ILog.e("test", "RequestId : " + serviceException.getRequestId());
                    ILog.e("test", "HostId : " + serviceException.getHostId());
                    ILog.e("test", "RawMessage : " + serviceException.getRawMessage());
                }
                handler.sendEmptyMessage(DOWNLOAD_FAILURE);
            }
        });
        tasks.put(path, taskHandler);
    }

    /**
     * Presigns a URL for key in bucketData that stays valid for validation seconds, after dropping
     * one leading slash; returns null if the SDK throws ClientException.
     */
    public static String getPrivateFileUrl(String key, long validation) {
        String url = null;
        if (key.indexOf("/") == 0) {
            key = key.substring(1);
        }
        try {
            url = oss.presignConstrainedObjectURL(bucketData, key, validation); //private
        } catch (ClientException e) {
            e.printStackTrace();
        }
        return url;
    }

    //直接返回对应文件内容
    public static GetObjectResult downloadData(String path, int begin, int end) {
        // Runs the request on the calling thread and returns the result, whose content stream the
        // caller reads; on either exception it returns null.
        String srcPath = path;
        if (path.indexOf("/") == 0) {
            srcPath = path.substring(1);
        }
        GetObjectRequest get = new GetObjectRequest(bucketData, srcPath);
        // An end of zero or less asks for everything from begin onward, because -1 leaves the
        // range open-ended; so begin 0 with end 0 fetches the whole object.
        if (end > 0) {
            get.setRange(new Range(begin, end));
        } else {
            get.setRange(new Range(begin, -1));
        }
        GetObjectResult result = null;
        try {
            result = oss.getObject(get);
        } catch (ClientException e) {
            e.printStackTrace();
        } catch (ServiceException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Bucket names are read when a request is built, so only requests started after the change use
     * the new bucket.
     */
    public static void setBucketImg(String bucket) {
        bucketImg = bucket;
    }

    public static void setBucketData(String bucket) {
        bucketData = bucket;
    }

    /**
     * 取消下载
     */
    public static void stopDownload(String path) {
        // Unknown paths are ignored; the key must match the path given to the download call.
        if (tasks.containsKey(path)) {
            OSSAsyncTask taskHandler = tasks.get(path);
            taskHandler.cancel();
            tasks.remove(path);
        }
    }

    public static void setHostId(String endPoint) {
        if (endPoint.contains("-internal")) {
            endPoint = endPoint.replace("-internal", "");
        }
        String ep;
        if (endPoint.contains("http://")) {
            ep = endPoint.substring(7);
        } else if (endPoint.contains("https://")) {
            ep = endPoint.substring(8);
        } else {
            ep = endPoint;
        }
        // The client is rebuilt only when the host changes, always with https, and it reuses the
        // credentials and configuration from initialize, so initialize must have run. The starting
        // endpoint includes its scheme, so the first call with a stripped host differs from it and
        // rebuilds.
        if (!AliManager.endpoint.equals(ep)) {
            AliManager.endpoint = ep;
            oss = new OSSClient(context.getApplicationContext(), "https://" + AliManager.endpoint, credentialProvider, conf);
        }

    }

}
