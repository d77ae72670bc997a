/*
 * Callback that receives a list height in pixels from HomeVideoAdapter once its rows have been
 * measured.
 */
package com.tellevia.ui.adapter;

/**
 * 初始化加载过程中ListView高度设置后回调接口
 */
public interface OnSizeChanged {
    void onSizeChanged(int height);
}
