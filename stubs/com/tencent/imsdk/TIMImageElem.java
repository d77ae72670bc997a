// Stand-in for the Tencent IM SDK (not served by any registry): in-process replacement, written from the app's calls.
package com.tencent.imsdk;

public class TIMImageElem extends TIMElem {
    private String path;

    public TIMImageElem() {
        super(TIMElemType.Image);
    }

    /** Local file of the image; files stay readable in this process, so receivers see the same path. */
    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
