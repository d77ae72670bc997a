// Stand-in for the Tencent IM SDK (not served by any registry): in-process replacement, written from the app's calls.
package com.tencent.imsdk;

/** A notice from the server about a group, e.g. that it was created. */
public class TIMGroupSystemElem extends TIMElem {
    private TIMGroupSystemElemType subtype;
    private String groupId;
    private TIMUserProfile opUserInfo;

    public TIMGroupSystemElem() {
        super(TIMElemType.GroupSystem);
    }

    TIMGroupSystemElem(TIMGroupSystemElemType subtype, String groupId, TIMUserProfile opUserInfo) {
        this();
        this.subtype = subtype;
        this.groupId = groupId;
        this.opUserInfo = opUserInfo;
    }

    public TIMGroupSystemElemType getSubtype() {
        return subtype;
    }

    public TIMUserProfile getOpUserInfo() {
        return opUserInfo;
    }

    @Override
    public String toString() {
        return "TIMGroupSystemElem{" + subtype + ", group=" + groupId + ", op=" + (opUserInfo == null ? null : opUserInfo.getIdentifier()) + "}";
    }
}
