// Stand-in for the Tencent IM SDK (not served by any registry): in-process replacement, written from the app's calls.
package com.tencent.imsdk;

import com.tencent.imsdk.ext.ugc.TIMUGCElem;

/** Each kind names the elem class that Gson rebuilds it as (none for the tips that are never sent here). */
public enum TIMElemType {
    Text(TIMTextElem.class), Face(TIMFaceElem.class), Image(TIMImageElem.class), Sound(TIMSoundElem.class),
    File(TIMFileElem.class), Location(TIMLocationElem.class), Custom(TIMCustomElem.class), Video(TIMVideoElem.class),
    UGC(TIMUGCElem.class), GroupTips(TIMGroupTipsElem.class), GroupSystem(TIMGroupSystemElem.class),
    SNSTips(null), ProfileTips(null);

    final Class<? extends TIMElem> elemClass;

    TIMElemType(Class<? extends TIMElem> elemClass) {
        this.elemClass = elemClass;
    }
}
