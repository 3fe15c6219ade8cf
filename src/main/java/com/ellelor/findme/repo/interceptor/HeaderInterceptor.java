package com.ellelor.findme.repo.interceptor;

import android.text.TextUtils;

import com.ellelor.findme.repo.prefs.PrefsStore;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the Authorization that the last login stored to every request. Before a login, or after a
 * logout cleared it, the request goes out without it.
 */
public class HeaderInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String authorization = PrefsStore.getAuthorization();
        if (TextUtils.isEmpty(authorization)) {
            return chain.proceed(request);
        }
        return chain.proceed(request.newBuilder().header("Authorization", authorization).build());
    }
}
