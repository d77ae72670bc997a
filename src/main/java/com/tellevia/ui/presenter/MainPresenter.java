/*
 * Drives the main screen's network calls. The constructor builds a Gson with a lenient date
 * reader, an OkHttp client and a Retrofit proxy of IMainBiz. Each public request method enqueues a
 * call whose reply comes back through one of two callback fields, which report to the IMainView.
 * The version check hands the server's Apkversion to updateApk. Personal and group avatar uploads
 * share one callback and are told apart only by the groupId field, which each upload method sets
 * before enqueueing. The last known version code is kept in the app preferences under
 * "lastversion".
 */
package com.tellevia.ui.presenter;

import android.text.TextUtils;

import com.tellevia.global.App;
import com.tellevia.global.HttpBean;
import com.tellevia.ui.bean.Apkversion;
import com.tellevia.ui.biz.IMainBiz;
import com.tellevia.ui.view.IMainView;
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

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.GsonConverterFactory;
import retrofit2.Response;
import retrofit2.Retrofit;

public class MainPresenter {
    IMainView mainView;
    IMainBiz mainBiz;
    /**
     * Set by the upload methods just before enqueueing and read by the upload callback when the
     * response arrives. The callback therefore reports the value from the most recent upload call:
     * null after uploadAvatar, or the group's id after uploadGroupAvatar.
     */
    String groupId;

    /**
     * Every instance builds its own Gson, client and Retrofit. mainBiz and mainView are assigned
     * here and used unchecked by all request methods and callbacks.
     */
    public MainPresenter(IMainView mainView) {
        Gson gson = getGson();
        LogInterceptor logInterceptor = new LogInterceptor(new ApiLogger());
        logInterceptor.setLevel(LogInterceptor.Level.NONE);
        final OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(logInterceptor)
                .build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.example/")
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(okHttpClient)
                .build();
        mainBiz = retrofit.create(IMainBiz.class);
        this.mainView = mainView;
    }

    /**
     * Only HTTP status 200 is parsed as a reply; any other status, including other 2xx codes, goes
     * to the error-body branch. Network or conversion failures land in onFailure, which shows the
     * throwable's text.
     */
    private Callback<HttpBean<Apkversion>> getLastVersionCallback = new Callback<HttpBean<Apkversion>>() {
        @Override
        public void onResponse(Response<HttpBean<Apkversion>> response) {
            if (response.code() == 200) {
                HttpBean<Apkversion> bean = response.body();
                ILog.e("Http", "更新版本bean==> :" + bean.toString());
                Apkversion apkversion = bean.getData();
                // An error field that is empty or exactly "Z406" is handled like success, so the
                // data is logged and passed to updateApk. For example, error "Z406" reaches
                // updateApk, while error "A1" reaches showMessage with the server's message.
                if (!TextUtils.isEmpty(bean.getError()) && !bean.getError().equals("Z406")) {
                    mainView.showMessage(bean.getMessage());
                } else {
                    ILog.e("Http", "更新版本bean==> :" + apkversion.toString());
                    mainView.updateApk(apkversion);
                }
            } else {
                try {
                    // string() reads the error body and can throw, hence the catch. In this
                    // callback that failure is only logged, so the view gets no message.
                    String errorBody = response.errorBody().string();
                    ILog.e("Http", "register :" + errorBody);
                    mainView.showMessage("" + errorBody);
                } catch (Exception e) {
                    ILog.e("Http", "register :" + e.getMessage());
                    ILog.e(e);
                }
            }
        }

        @Override
        public void onFailure(Throwable t) {
            ILog.e("Http", "register :" + t.getMessage());
            ILog.e(t);
            mainView.showMessage("检查更新失败：" + t.getMessage());
        }
    };

    /**
     * Shared by uploadAvatar and uploadGroupAvatar. Unlike the version check, any non-empty error
     * shows the server message. On success getData() is cast to String, so a non-string value
     * would throw ClassCastException.
     */
    private Callback<HttpBean> getUploadAvatarCallback = new Callback<HttpBean>() {
        @Override
        public void onResponse(Response<HttpBean> response) {
            if (response.code() == 200) {
                HttpBean bean = response.body();
                // Serialized with a default Gson rather than the one from getGson, so this log
                // line does not follow its field exclusions.
                ILog.e("Http", "更新头像bean==> :" + (new Gson()).toJson(bean));

                if (TextUtils.isEmpty(bean.getError())) {
                    ILog.e("Http", "更新头像bean==> :" + bean.toString());
                    mainView.uploadAvatarSuccess(groupId,(String) bean.getData());
                } else {
                    mainView.showMessage(bean.getMessage());
                }
            } else {
                try {
                    String errorBody = response.errorBody().string();
                    ILog.e("Http", "更新头像bean :" + errorBody);
                    mainView.showMessage("" + errorBody);
                } catch (Exception e) {
                    ILog.e("Http", "更新头像bean :" + e.getMessage());
                    ILog.e(e);
                    mainView.showMessage("更新头像:" + e.getMessage());
                }
            }
        }

        @Override
        public void onFailure(Throwable t) {
            ILog.e("Http", "更新头像bean :" + t.getMessage());
            ILog.e(t);
            mainView.showMessage("更新头像bean :" + t.getMessage());
        }
    };

    public void getLastVersion(){
        Call<HttpBean<Apkversion>> call = mainBiz.getLastVersion();
        call.enqueue(getLastVersionCallback);
    }

    /**
     * 图片上传
     */
    public void uploadAvatar(String img) {
        ILog.e("Http", "更新头像bean==> :" + img);
        // Cleared so the shared callback reports a personal avatar (null) rather than an id left
        // over from an earlier group upload.
        groupId = null;
        // img must be bare base64 text, because the prefix is added here: img "abc" becomes the
        // body "data:image/jpeg;base64,abc", declared as text/html in UTF-8.
        RequestBody requestBody = RequestBody.create(MediaType.parse("text/html;charset=utf-8"), "data:image/jpeg;base64," + img);
        // The personal upload takes the app's current access token as its first argument, whereas
        // the group upload takes groupId there.
        Call<HttpBean> uploadAvatarBeanCall = mainBiz.uploadAvatar(App.getInstance().getAccessToken(), requestBody);
        uploadAvatarBeanCall.enqueue(getUploadAvatarCallback);
    }

    /**
     * 图片上传
     */
    public void uploadGroupAvatar(String img,String groupId) {
        ILog.e("Http", "更新群头像bean==> :" + img);
        // Stored before enqueueing so the callback, which runs later, can pass this id to
        // uploadAvatarSuccess.
        this.groupId = groupId;
        RequestBody requestBody = RequestBody.create(MediaType.parse("text/html;charset=utf-8"), "data:image/jpeg;base64," + img);
        Call<HttpBean> uploadAvatarBeanCall = mainBiz.uploadGroupAvatar(groupId, requestBody);
        uploadAvatarBeanCall.enqueue(getUploadAvatarCallback);
    }

    public void setLastVersionCode(int lastversion){
        App.getInstance().getAppPreference().putInt("lastversion",lastversion);
    }

    /**
     * Reads the key written by setLastVersionCode and returns 1 when nothing has been stored.
     * Being static, it needs no presenter, only App's instance.
     */
    public static int getLastVersionCode(){
        return App.getInstance().getAppPreference().getInt("lastversion",1);
    }

    /**
     * One formatter is shared by every Gson built here. SimpleDateFormat keeps mutable state while
     * parsing, which is why the deserializer locks on it.
     */
    private static final SimpleDateFormat JSON_STRING_DATE = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private static Gson getGson() {
        // Fields marked final, transient or static are skipped both when reading and when writing
        // JSON. Date fields are read with the pattern yyyy-MM-dd HH:mm:ss.
        return new GsonBuilder().excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC)
                .registerTypeAdapter(Date.class, new JsonDeserializer<Date>() {

                    @Override
                    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                            throws JsonParseException {
                        Date date = null;
                        try {
                            synchronized (JSON_STRING_DATE) {
                                date = JSON_STRING_DATE.parse(json.getAsString());
                            }
                        } catch (ParseException e) {
                        }
                        // A string that does not match the pattern leaves date null, so only that
                        // field becomes null instead of the whole response failing to convert.
                        return date;
                    }
                }).create();
    }

}
