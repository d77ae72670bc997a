/*
 * Retrofit endpoint that fetches welcome picture data wrapped in an HttpBean.
 */
package com.tellevia.ui.biz;

import com.tellevia.global.HttpBean;
import com.tellevia.ui.bean.WellcomePicture;

import retrofit2.Call;
import retrofit2.http.GET;

public interface IPictureBiz {
    @GET("/api/portal/home/picture")
    Call<HttpBean<WellcomePicture>> getWellComePics();
}
