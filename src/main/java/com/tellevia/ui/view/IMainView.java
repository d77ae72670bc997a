package com.tellevia.ui.view;

import com.tellevia.global.IBaseView;
import com.tellevia.ui.bean.Apkversion;

@SuppressWarnings("ALL")
public interface IMainView extends IBaseView {
    void updateApk(Apkversion apkversion);

    /**
     * Receives both the uploaded avatar's url and its local filePath.
     */
    void uploadAvatarSuccess(String url, String filePath);

    void uploadGroupAvatarSuccess();


}
