/*
 * Sends interceptor text to OkHttp's platform log and JSON bodies to the orhanobut Logger, set up
 * once in a static block.
 */
package com.tellevia.util;

import com.orhanobut.logger.LogLevel;
import com.orhanobut.logger.Logger;

import okhttp3.internal.Platform;

public class ApiLogger implements LogInterceptor.Logger {
    static {
        // Level NONE silences every Logger call, so json prints nothing while log still reaches
        // the platform.
        Logger.init("Json")
                .setMethodCount(3)
                .hideThreadInfo()
                .setLogLevel(LogLevel.NONE);
    }

    @Override
    public void log(String message) {
        Platform.get().log(message);
    }

    @Override
    public void json(String json) {
        Logger.json(json);
    }
}
