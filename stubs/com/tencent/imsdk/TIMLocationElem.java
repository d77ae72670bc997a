// Stand-in for the Tencent IM SDK (not served by any registry): in-process replacement, written from the app's calls.
package com.tencent.imsdk;

/** Only its kind is used by the app. */
public class TIMLocationElem extends TIMElem {
    public TIMLocationElem() {
        super(TIMElemType.Location);
    }
}
