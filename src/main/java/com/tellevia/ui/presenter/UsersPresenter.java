/*
 * Loads the user list for a view. The constructor wires a Gson with a lenient date reader, a
 * logging OkHttp client and a Retrofit proxy of IUsersBiz. getUsers asks the view for its vid and
 * enqueues the request, and getUsersCallback hands the returned list to setUsers or reports a
 * message. The presenter holds no state besides the view and the proxy, so getUsers can be called
 * repeatedly and each reply is handled on its own.
 */
package com.tellevia.ui.presenter;

import android.text.TextUtils;

import com.tellevia.global.HttpBean;
import com.tellevia.ui.bean.ImUser;
import com.tellevia.ui.biz.IUsersBiz;
import com.tellevia.ui.view.IUsersView;
import com.tellevia.util.ApiLogger;
import com.tellevia.util.ILog;
import com.tellevia.util.LogInterceptor;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.GsonConverterFactory;
import retrofit2.Response;
import retrofit2.Retrofit;

public class UsersPresenter {
    IUsersView usersView;
    IUsersBiz usersBiz;

    /**
     * usersBiz and usersView are set here and used unchecked by getUsers and by the callback.
     */
    public UsersPresenter(IUsersView usersView) {
        Gson gson = getGson();
        LogInterceptor logInterceptor = new LogInterceptor(new ApiLogger());
        logInterceptor.setLevel(LogInterceptor.Level.BODY);
        final OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(logInterceptor)
                .build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.example/")
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(okHttpClient)
                .build();
        usersBiz = retrofit.create(IUsersBiz.class);
        this.usersView = usersView;
    }

    /**
     * Success requires status 200 and an empty error field. Any other status shows the raw error
     * body, and a non-empty error shows the server message prefixed for the user.
     */
    private Callback<HttpBean<List<ImUser>>> getUsersCallback = new Callback<HttpBean<List<ImUser>>>() {
        @Override
        public void onResponse(Response<HttpBean<List<ImUser>>> response) {
            if (response.code() == 200) {
                HttpBean<List<ImUser>> userBean = response.body();
                ILog.e("Http", "" + userBean.toString());
                if (TextUtils.isEmpty(userBean.getError())) {
                    ILog.e("Http", "" + userBean.getData().toString());
                    // getData() is passed on as is, so the view receives whatever list the server
                    // sent, including an empty one.
                    usersView.setUsers(userBean.getData());
                } else {
                    ILog.e("Http", "未获得用户信息 " + userBean.getMessage());
                    usersView.showMessage("加载失败："+userBean.getMessage());
                }
            } else {
                try {
                    // Reading the error body can throw; in that case the exception's text is shown
                    // instead of the body.
                    String errorBody = response.errorBody().string();
                    ILog.e("Http", "getUsers :" + errorBody);
                    usersView.showMessage("" + errorBody);
                } catch (Exception e) {
                    ILog.e("Http", "getUsers :" + e.getMessage());
                    ILog.e(e);
                    usersView.showMessage("getUsers :" + e.getMessage());
                }
            }
        }

        @Override
        public void onFailure(Throwable t) {
            ILog.e("Http", "getUsers :" + t.getMessage());
            ILog.e(t);
            usersView.showMessage("getUsers :" + t.getMessage());
        }
    };

    public void getUsers() {
        // The view is asked for its vid when getUsers runs, not when the presenter was built, so
        // each request uses the view's current value.
        Call<HttpBean<List<ImUser>>> call = usersBiz.getUsers(usersView.getVid());
        call.enqueue(getUsersCallback);
    }

    private static final SimpleDateFormat JSON_STRING_DATE = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private static Gson getGson() {
        // Fields marked final, transient or static are skipped in both directions. Date fields use
        // the pattern yyyy-MM-dd HH:mm:ss.
        return new GsonBuilder().excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC)
                .registerTypeAdapter(Date.class, new JsonDeserializer<Date>() {

                    @Override
                    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                            throws JsonParseException {
                        Date date = null;
                        try {
                            // A string that does not match the pattern leaves date null, so that
                            // field becomes null rather than the response failing to convert.
                            date = JSON_STRING_DATE.parse(json.getAsString());
                        } catch (ParseException e) {
                        }
                        return date;
                    }
                }).create();
    }

}
