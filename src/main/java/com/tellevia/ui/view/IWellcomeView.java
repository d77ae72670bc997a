package com.tellevia.ui.view;

import com.tellevia.global.IBaseView;
import com.tellevia.ui.bean.WellcomePicture;

/**
 * 欢迎界面接口
 */
@SuppressWarnings("ALL")
public interface IWellcomeView extends IBaseView {
    /**
     * 欢迎图片
     */
    void wellcomePics(WellcomePicture wellcomePicture);
}
