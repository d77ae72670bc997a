package com.tellevia.ui.view;

import com.tellevia.global.IBaseView;
import com.tellevia.ui.bean.Apkversion;

@SuppressWarnings("ALL")
public interface IMainView extends IBaseView {
    void updateApk(Apkversion apkversion);

    /**
     * Receives the group id (null for the user's own avatar) and the uploaded avatar's url.
     */
    void uploadAvatarSuccess(String groupId, String avatar);

    void uploadGroupAvatarSuccess();


}
