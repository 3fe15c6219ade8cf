package com.ellelor.findme.repo.interceptor;

import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Logs each call at the level set: NONE logs nothing, BASIC logs the request line, the answer's
 * code and the time taken.
 */
public class HttpLogger implements Interceptor {

    public enum Level {
        NONE,
        BASIC
    }

    private static final String TAG = "HttpLogger";

    private volatile Level level = Level.NONE;

    public HttpLogger setLevel(Level level) {
        this.level = level;
        return this;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (level == Level.NONE) {
            return chain.proceed(request);
        }
        Log.d(TAG, "--> " + request.method() + " " + request.url());
        long start = System.nanoTime();
        Response response = chain.proceed(request);
        long ms = (System.nanoTime() - start) / 1000000L;
        Log.d(TAG, "<-- " + response.code() + " " + request.url() + " (" + ms + "ms)");
        return response;
    }
}
