// Stand-in for the Tencent IM SDK (not served by any registry): in-process replacement, written from the app's calls.
package com.tencent.imsdk;

public class TIMFileElem extends TIMElem {
    private String path;
    private String fileName;
    private long fileSize;
    /** The sender's file, set when the message is sent; getToFile copies it. */
    String source;

    public TIMFileElem() {
        super(TIMElemType.File);
    }

    public void setPath(String path) {
        this.path = path;
    }

    /** The sender's local file; empty for receivers until they choose where to download it. */
    public String getPath() {
        return path;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void getToFile(String path, TIMCallBack cb) {
        TIMServer.copy(source, path, cb);
    }

    @Override
    protected void onSend() {
        source = path;
        fileSize = new java.io.File(path).length();
    }
}
