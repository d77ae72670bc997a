/*
 * Fetches the welcome-screen picture data and answers the view through wellcomePics. The
 * constructor builds Gson, an OkHttp client and a Retrofit proxy of IPictureBiz. getWellComePics
 * enqueues the request, and getWellComePicsCallback delivers either the picture or null. Each
 * branch of the callback calls wellcomePics once, with null on any failure, so the view gets a
 * single answer per request. Only a server-reported error also shows a message to the user.
 */
package com.tellevia.ui.presenter;

import android.text.TextUtils;

import com.tellevia.global.HttpBean;
import com.tellevia.ui.bean.WellcomePicture;
import com.tellevia.ui.biz.IPictureBiz;
import com.tellevia.ui.view.IWellcomeView;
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

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.GsonConverterFactory;
import retrofit2.Response;
import retrofit2.Retrofit;

public class WellcomePresenter {
    IPictureBiz pictureBiz;
    IWellcomeView wellcomeView;

    /**
     * pictureBiz and wellcomeView are set here and used unchecked by the request method and the
     * callback.
     */
    public WellcomePresenter(IWellcomeView wellcomeView) {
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
        pictureBiz = retrofit.create(IPictureBiz.class);
        this.wellcomeView = wellcomeView;
    }

    private Callback<HttpBean<WellcomePicture>> getWellComePicsCallback = new Callback<HttpBean<WellcomePicture>>() {
        @Override
        public void onResponse(Response<HttpBean<WellcomePicture>> response) {
            if (response.code() == 200) {
                HttpBean<WellcomePicture> bean = response.body();
                // The data is read before the error check but is only passed on when the error
                // field is empty.
                WellcomePicture wellcomePicture = bean.getData();
                if (TextUtils.isEmpty(bean.getError())) {
                    wellcomeView.wellcomePics(wellcomePicture);
                } else {
                    // null goes to the view before the message, so the view learns there is no
                    // picture even while the message is shown.
                    wellcomeView.wellcomePics(null);
                    wellcomeView.showMessage(bean.getMessage());
                }
            } else {
                // For a non-200 status the view gets null and the error body is only logged, so
                // the user sees no message.
                wellcomeView.wellcomePics(null);
                try {
                    ILog.e("Http", "wellcomePics1 :" + response.errorBody().string());
                } catch (Exception e) {
                    ILog.e("Http", "wellcomePics2 :" + e.getMessage());
                    ILog.e(e);
                }
            }
        }

        @Override
        public void onFailure(Throwable t) {
            // A network or conversion failure also ends in null, with only a log entry.
            wellcomeView.wellcomePics(null);
            ILog.e("Http", "wellcomePics3 :" + t.getMessage());
            ILog.e(t);
        }
    };

    public void getWellComePics() {
        Call<HttpBean<WellcomePicture>> call = pictureBiz.getWellComePics();
        call.enqueue(getWellComePicsCallback);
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
                            // A string that does not match the pattern leaves date null, so only
                            // that field is lost rather than the whole picture reply.
                            date = JSON_STRING_DATE.parse(json.getAsString());
                        } catch (ParseException e) {
                        }
                        return date;
                    }
                }).create();
    }

}
