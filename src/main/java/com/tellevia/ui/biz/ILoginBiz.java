/*
 * Declares the account endpoints. Retrofit builds each call, and every reply is wrapped in
 * HttpBean.
 */
package com.tellevia.ui.biz;

import com.tellevia.global.HttpBean;
import com.tellevia.ui.bean.User;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Retrofit service for SMS pins, registration, password reset and login. The maps are sent as JSON
 * bodies with the keys username, verfiyCode and password (the salted MD5).
 */
public interface ILoginBiz {
    @POST("/api/portal/user/getPin")
    Call<HttpBean> getPin(@Body Map map);

    @POST("/api/portal/user/getForgetPin")
    Call<HttpBean> getForgetPin(@Body Map map);

    @POST("/api/portal/user/register")
    Call<HttpBean> register(@Body Map map);

    /**
     * 忘记密码：保存新密码
     */
    @POST("/api/portal/user/registerSave")
    Call<HttpBean> registerSave(@Body Map map);

    /**
     * Unlike the other calls, login sends username and password as query parameters, not in a JSON
     * body, and its reply carries the User.
     */
    @POST("/api/portal/user/login")
    Call<HttpBean<User>> login(@Query("username") String username, @Query("password") String password);
}
