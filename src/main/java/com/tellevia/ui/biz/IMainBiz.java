/*
 * Retrofit endpoint declarations for the app version check and for user and group avatar uploads;
 * each method returns an unexecuted Call whose body is parsed into HttpBean.
 */
package com.tellevia.ui.biz;

import com.tellevia.global.HttpBean;
import com.tellevia.ui.bean.Apkversion;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * Each upload method puts its first argument into the URL path and sends the RequestBody as the
 * request body.
 */
public interface IMainBiz {
    @GET("/api/portal/myinfo/checkUpdate")
    Call<HttpBean<Apkversion>> getLastVersion();

    /**
     * IM 用户头像上传接口
     */
    @POST("/api/portal/myinfo/user/upload/{vid}")
    public Call<HttpBean> uploadAvatar(@Path("vid") String vid, @Body RequestBody body);

    /**
     * IM 群头像上传接口
     */
    @POST("/api/portal/group/upload/{groupId}")
    public Call<HttpBean> uploadGroupAvatar(@Path("groupId") String groupId, @Body RequestBody body);
}
