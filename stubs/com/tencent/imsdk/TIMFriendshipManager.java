// Stand-in for the Tencent IM SDK (not served by any registry): in-process replacement, written from the app's calls.
package com.tencent.imsdk;

import java.util.List;

public class TIMFriendshipManager {
    private static final TIMFriendshipManager instance = new TIMFriendshipManager();

    public static TIMFriendshipManager getInstance() {
        return instance;
    }

    /** The profiles of the known users among ids (unknown ids are left out). */
    public void getUsersProfile(List<String> ids, TIMValueCallBack<List<TIMUserProfile>> cb) {
        List<TIMUserProfile> result = TIMServer.profiles(ids);
        TIMServer.post(() -> cb.onSuccess(result));
    }

    /** Changes the logged-in user's profile; fields left unset keep their value. */
    public void modifyProfile(ModifyUserProfileParam param, TIMCallBack cb) {
        String user = TIMManager.getInstance().getLoginUser();
        if (user.isEmpty()) {
            TIMServer.post(() -> cb.onError(TIMServer.ERR_NOT_LOGGED_IN, "not logged in"));
            return;
        }
        TIMServer.modifyProfile(user, param.nickname, param.faceUrl, param.allowType);
        TIMServer.post(cb::onSuccess);
    }

    public static class ModifyUserProfileParam {
        String nickname;
        String faceUrl;
        TIMFriendAllowType allowType;

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public void setFaceUrl(String faceUrl) {
            this.faceUrl = faceUrl;
        }

        public void setAllowType(TIMFriendAllowType allowType) {
            this.allowType = allowType;
        }
    }
}
