/*
 * Declares one endpoint: a GET with the vid in the path, answered by an HttpBean that wraps the
 * list of ImUser rows.
 */
package com.tellevia.ui.biz;

import com.tellevia.global.HttpBean;
import com.tellevia.ui.bean.ImUser;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

/**
 * Retrofit service for the people (C2C) and groups a user can send to.
 */
public interface IUsersBiz {
    @GET("/api/portal/im/users/{vid}")
    Call<HttpBean<List<ImUser>>> getUsers(@Path("vid") String vid);
}
