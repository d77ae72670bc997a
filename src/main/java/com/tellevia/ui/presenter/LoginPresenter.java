/*
 * Validates the input of a login, registration or password-reset screen and sends the matching
 * request through a Retrofit service, reporting results back to that screen. The constructor
 * builds a Gson with a date adapter, an OkHttp client with a logging interceptor, and the
 * ILoginBiz service, and holds the screen as an ILoginView. The check methods read fields through
 * the view getters and show a message for the first failing rule. The request methods fill the
 * static RequestForm and enqueue a call, and one of the callback fields turns the reply into
 * messages and setActionSuccess or setToken.
 */
package com.tellevia.ui.presenter;

import android.text.TextUtils;

import com.tellevia.global.App;
import com.tellevia.global.HttpBean;
import com.tellevia.ui.bean.User;
import com.tellevia.ui.biz.ILoginBiz;
import com.tellevia.ui.view.ILoginView;
import com.tellevia.util.ApiLogger;
import com.tellevia.util.ILog;
import com.tellevia.util.LogInterceptor;
import com.tellevia.util.MD5;
import com.tellevia.util.RequestForm;
import com.tellevia.util.StringHandler;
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

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.GsonConverterFactory;
import retrofit2.Response;
import retrofit2.Retrofit;

public class LoginPresenter {
    private static final SimpleDateFormat JSON_STRING_DATE = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Proxy created by retrofit.create; every request method goes through it.
     */
    ILoginBiz loginBiz;
    /**
     * The callbacks read this field when a reply arrives, after the constructor has set it, even
     * though the callback fields themselves are initialised before the constructor body runs.
     */
    ILoginView loginView;

    public LoginPresenter(ILoginView loginView) {
        Gson gson=getGson();
        LogInterceptor logInterceptor=new LogInterceptor(new ApiLogger());
        logInterceptor.setLevel(LogInterceptor.Level.BODY);
        // The interceptor is added to this client only, so each presenter builds its own client
        // and logging setup.
        OkHttpClient client=new OkHttpClient.Builder()
                .addInterceptor(logInterceptor).build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://i.service.example/")
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(client)
                .build();

        loginBiz = retrofit.create(ILoginBiz.class);
        this.loginView = loginView;
    }

    /**
     * RequestForm keeps its values statically, so the puts must come before getRequestData reads
     * them. getPin and getForgetPin share getPinCallback and differ only in the service method.
     */
    public void getPin() {
        RequestForm.put("username", loginView.getPhonenumber());
        Call<HttpBean> call = loginBiz.getPin(RequestForm.getRequestData());
        call.enqueue(getPinCallback);
    }
    
    public void getForgetPin(){
        RequestForm.put("username", loginView.getPhonenumber());
        Call<HttpBean> call = loginBiz.getForgetPin(RequestForm.getRequestData());
        call.enqueue(getPinCallback);
    }

    public void register() {
        RequestForm.put("username", loginView.getPhonenumber());
        RequestForm.put("verfiyCode", loginView.getPin());
        // The password is never sent as typed: a fixed suffix is appended and the result is
        // MD5-hashed, so this method, login and saveForgetPass all hash a given password the same
        // way.
        RequestForm.put("password", MD5.md5(loginView.getPassword() + "<PASSWORD_SALT>"));

        Call<HttpBean> call = loginBiz.register(RequestForm.getRequestData());
        call.enqueue(registerCallback);
    }

    /**
     * Checks run in order and stop at the first failure, whose message alone is shown. The phone
     * is tested for emptiness before StringHandler.testPhone, so an empty field gets its own
     * prompt.
     */
    public boolean checkLogin() {
        boolean result = false;
        if (TextUtils.isEmpty(loginView.getPhonenumber())) {
            loginView.showMessage("请输入手机号");
        } else if (!StringHandler.testPhone(loginView.getPhonenumber())) {
            loginView.showMessage("请输入正确手机号");
        } else if (TextUtils.isEmpty(loginView.getPassword())) {
            loginView.showMessage("请输入密码");
        } else {
            result = true;
        }

        return result;
    }
    
    /**
     * Phone-only subset of checkLogin, used before requesting a code.
     */
    public boolean checkPhone() {
        boolean result = false;
        if (TextUtils.isEmpty(loginView.getPhonenumber())) {
            loginView.showMessage("请输入手机号");
        } else if (!StringHandler.testPhone(loginView.getPhonenumber())) {
            loginView.showMessage("请输入正确手机号");
        } else {
            result = true;
        }

        return result;
    }

    public boolean checkForgetone() {
        boolean result = false;
        if (TextUtils.isEmpty(loginView.getPhonenumber())) {
            loginView.showMessage("请输入手机号");
        } else if (!StringHandler.testPhone(loginView.getPhonenumber())) {
            loginView.showMessage("请输入正确手机号");
        } else if (TextUtils.isEmpty(loginView.getPin())) {
            loginView.showMessage("请输入验证码");
        } else {
            result = true;
        }

        return result;
    }

    /**
     * Order matters: first both fields must be non-empty, then the password must be at least 6
     * characters, then the two must be equal. For example, 'abcdef' and 'abcdeg' pass the length
     * check and fail on the mismatch.
     */
    public boolean checkTwo() {
        boolean result = false;
        if (TextUtils.isEmpty(loginView.getPassword())) {
            loginView.showMessage("请输入密码");
        } else if (TextUtils.isEmpty(loginView.getRePassword())) {
            loginView.showMessage("请输入确认密码");
        } else if (loginView.getPassword().length() < 6) {
            loginView.showMessage("密码长度不少于6");
        } else if (!loginView.getPassword().equals(loginView.getRePassword())) {
            loginView.showMessage("密码与确认密码不一致");
        } else {
            result = true;
        }

        return result;
    }

    /**
     * Same phone checks as checkForgetone, then the pin, then a non-empty password of at least 6
     * characters; the repeat field is not compared here.
     */
    public boolean checkRegister() {
        boolean result = false;
        if (TextUtils.isEmpty(loginView.getPhonenumber())) {
            loginView.showMessage("请输入手机号");
        } else if (!StringHandler.testPhone(loginView.getPhonenumber())) {
            loginView.showMessage("请输入正确手机号");
        } else if (TextUtils.isEmpty(loginView.getPin())) {
            loginView.showMessage("请输入验证码");
        } else if (TextUtils.isEmpty(loginView.getPassword())) {
            loginView.showMessage("请输入密码");
        } else if (loginView.getPassword().length() < 6) {
            loginView.showMessage("密码长度不少于6");
        } else {
            result = true;
        }

        return result;
    }

    /**
     * Unlike the other requests, the phone and hashed password go as separate arguments rather
     * than through RequestForm.
     */
    public void login() {
        Call<HttpBean<User>> call = loginBiz.login(loginView.getPhonenumber(), MD5.md5(loginView.getPassword()+"<PASSWORD_SALT>"));
        call.enqueue(loginCallback);
    }
    
    /**
     * Takes all values as parameters instead of reading the view, so it works with a view whose
     * getters return null for these fields.
     */
    public void saveForgetPass(String phone,String verifyCode,String password) {
        RequestForm.put("username", phone);
        RequestForm.put("verfiyCode", verifyCode);
        RequestForm.put("password", MD5.md5(password + "<PASSWORD_SALT>"));
        
        Call<HttpBean> call = loginBiz.registerSave(RequestForm.getRequestData());
        call.enqueue(saveForgetPassCallback);
    }
    
    private Callback<HttpBean> saveForgetPassCallback = new Callback<HttpBean>() {
        @Override
        public void onResponse(Response<HttpBean> response) {
            // Only status 200 is read as a body; any other status is shown from the error body
            // text.
            if (response.code() == 200) {

                HttpBean bean = response.body();

                // An empty error or this specific code both count as success; any other code shows
                // the server message.
                if (TextUtils.isEmpty(bean.getError()) || bean.getError().equals("Z411")) {
                    loginView.showMessage("新密码设置成功");
                    loginView.setActionSuccess();
                } else {
                    loginView.showMessage(bean.getMessage());
                }
            } else {
                try {
                    // the error body can only be read once
                    String errorBody = response.errorBody().string();
                    ILog.e("Http", "saveForget :" + errorBody);
                    loginView.showMessage( "" + errorBody);
                } catch (Exception e) {
                    // Reached when reading the error body throws; the message then carries the
                    // exception text instead.
                    ILog.e("Http", "saveForget :" + e.getMessage());
                    ILog.e(e);
                    loginView.showMessage( "saveForget :" + e.getMessage());
                }
            }
        }

        @Override
        public void onFailure(Throwable t) {
            ILog.e("Http", "register :" + t.getMessage());
            ILog.e(t);
            loginView.showMessage( "register :" + t.getMessage());
        }
    };

    private Callback<HttpBean> getPinCallback = new Callback<HttpBean>() {
        @Override
        public void onResponse(Response<HttpBean> response) {
            if (response.code() == 200) {

                HttpBean bean = response.body();

                // Success covers an empty error or this one code. ForgetOneFragment's countdown
                // has already started before the request, so a failure here only shows the
                // message.
                if (TextUtils.isEmpty(bean.getError())|| bean.getError().equals("Z415")) {
                    loginView.showMessage("获取验证码成功");
                } else {
                    ILog.e("Http", "获得验证码失败" + bean.toString());
                    loginView.showMessage(bean.getMessage());
                }
            } else {
                try {
                    String errorBody = response.errorBody().string();
                    ILog.e("Http", "getPin :" + errorBody);
                    loginView.showMessage("" + errorBody);
                } catch (Exception e) {
                    ILog.e("Http", "getPin :" + e.getMessage());
                    ILog.e(e);
                    loginView.showMessage( "getPin :" + e.getMessage());
                }
            }
        }

        @Override
        public void onFailure(Throwable t) {
            ILog.e("Http", "getPin :" + t.getMessage());
            ILog.e(t);
            loginView.showMessage( "getPin :" + t.getMessage());
        }
    };

    private Callback<HttpBean> registerCallback = new Callback<HttpBean>() {
        @Override
        public void onResponse(Response<HttpBean> response) {
            if (response.code() == 200) {

                HttpBean bean = response.body();
                ILog.e("Http", "注册bean==> :" + bean.toString());
                // Every failure branch in onResponse clears the pin through setPin, while
                // onFailure does not.
                if (TextUtils.isEmpty(bean.getError()) || bean.getError().equals("Z406")) {
                    loginView.showMessage("注册成功");
                    loginView.setActionSuccess();
                } else {
                    loginView.setPin("");
                    loginView.showMessage(bean.getMessage());
                }
            } else {
                try {
                    loginView.setPin("");
                    String errorBody = response.errorBody().string();
                    ILog.e("Http", "register :" + errorBody);
                    loginView.showMessage( "" + errorBody);
                } catch (Exception e) {
                    ILog.e("Http", "register :" + e.getMessage());
                    ILog.e(e);
                    loginView.setPin("");
                    loginView.showMessage( "register :" + e.getMessage());
                }
            }
        }

        @Override
        public void onFailure(Throwable t) {
            ILog.e("Http", "register :" + t.getMessage());
            ILog.e(t);
            loginView.showMessage( "register :" + t.getMessage());
        }
    };

    private Callback<HttpBean<User>> loginCallback = new Callback<HttpBean<User>>() {
        @Override
        public void onResponse(Response<HttpBean<User>> response) {
            if (response.code() == 200) {

                HttpBean<User> bean = response.body();
                ILog.e("Http", "" + bean.toString());
                // Only an empty error means success here; unlike the other callbacks, no error
                // code is accepted.
                if (TextUtils.isEmpty(bean.getError())) {
                    ILog.e("Http", "" + bean.getData().toString());
                    // The token goes to the view, while App stores getVid as the access token and
                    // the whole User as the current user; setActionSuccess comes last, after both
                    // are stored.
                    loginView.setToken(bean.getData().getToken());
                    loginView.showMessage("登录成功");
                    App.getInstance().setAccessToken(bean.getData().getVid());
                    App.getInstance().setCurrentUser(bean.getData());
                    loginView.setActionSuccess();
                } else {
                    ILog.e("Http", "未获得token " +bean.getMessage());
                    loginView.showMessage("登录失败："+bean.getMessage());
                }
            } else {
                try {
                    String errorBody = response.errorBody().string();
                    ILog.e("Http", "login :" + errorBody);
                    loginView.showMessage("" + errorBody);
                } catch (Exception e) {
                    ILog.e("Http", "login :" + e.getMessage());
                    ILog.e(e);
                    loginView.showMessage("login :" + e.getMessage());
                }
            }
        }

        @Override
        public void onFailure(Throwable t) {
            ILog.e("Http", "login :" + t.getMessage());
            ILog.e(t);
            loginView.showMessage( "login :" + t.getMessage());
        }
    };

    /**
     * Fields declared final, transient or static are skipped in both directions, and Date fields
     * are read through the shared JSON_STRING_DATE pattern.
     */
    private static Gson getGson() {


        return new GsonBuilder()
                .excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC)
                .registerTypeAdapter(Date.class, new JsonDeserializer<Date>() {
                    @Override
                    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
                        Date date = null;
                        try {
                            // SimpleDateFormat keeps mutable parsing state, so the static instance
                            // is locked while one thread parses.
                            synchronized (JSON_STRING_DATE) {
                                date = JSON_STRING_DATE.parse(json.getAsString());
                            }
                        } catch (ParseException ignored) {
                        }
                        // A string that does not match the pattern leaves date null, so the field
                        // becomes null instead of failing the whole response.
                        return date;
                    }
                })
                .create();
    }

}
