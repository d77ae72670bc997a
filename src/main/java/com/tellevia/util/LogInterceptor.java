/*
 * Logs HTTP traffic from inside an OkHttp chain. At NONE, intercept only forwards the request. At
 * BODY, it logs the method and url, then copies the request body into a separate buffer so it can
 * be logged. It times chain.proceed and logs the status line with the elapsed milliseconds,
 * followed by the buffered response body. Both bodies pass through charset, which decodes by the
 * declared charset, and through logBody, which picks the Logger method by content type.
 */
package com.tellevia.util;

import java.io.IOException;
import java.nio.charset.Charset;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;

/**
 * Logs each call like OkHttp's HttpLoggingInterceptor: at BODY the request line, request body,
 * status line and response body. JSON bodies go to Logger.json, everything else to Logger.log.
 */
public class LogInterceptor implements Interceptor {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    public enum Level {
        NONE, BODY
    }

    public interface Logger {
        void log(String message);

        void json(String json);
    }

    private final Logger logger;
    /**
     * Volatile so that a setLevel from another thread is seen by calls already running; until
     * setLevel is called nothing is logged.
     */
    private volatile Level level = Level.NONE;

    public LogInterceptor(Logger logger) {
        this.logger = logger;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (level == Level.NONE)
            return chain.proceed(request);

        logger.log("--> " + request.method() + " " + request.url());
        RequestBody requestBody = request.body();
        if (requestBody != null) {
            Buffer buffer = new Buffer();
            requestBody.writeTo(buffer);
            logBody(requestBody.contentType(), buffer.readString(charset(requestBody.contentType())));
        }

        long start = System.nanoTime();
        Response response = chain.proceed(request);
        // Integer division truncates, so 2,700,000 ns prints as 2ms.
        long ms = (System.nanoTime() - start) / 1000000;
        logger.log("<-- " + response.code() + " " + response.message() + " " + response.request().url() + " (" + ms + "ms)");
        ResponseBody responseBody = response.body();
        if (responseBody != null) {
            // Reads the whole body into the source's buffer and logs a copy, so the caller still
            // gets the body unread.
            BufferedSource source = responseBody.source();
            source.request(Long.MAX_VALUE);
            logBody(responseBody.contentType(), source.buffer().clone().readString(charset(responseBody.contentType())));
        }
        return response;
    }

    private static Charset charset(MediaType type) {
        // A declared charset wins, so text/plain; charset=ISO-8859-1 decodes as Latin-1; with no
        // charset, or no content type at all, decoding falls back to UTF-8.
        return type != null ? type.charset(UTF8) : UTF8;
    }

    private void logBody(MediaType type, String body) {
        // Matches any subtype containing json, such as json itself or vnd.api+json; a missing
        // content type goes to log.
        if (type != null && type.subtype().contains("json"))
            logger.json(body);
        else
            logger.log(body);
    }
}
