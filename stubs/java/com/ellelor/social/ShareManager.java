// Stand-in for the com.ellelor.social library's ShareManager: share to and sign in with QQ,
// WeChat and Weibo. This host has none of those apps, so both answer as such a phone does, on the
// main looper: sign-in with onError "未安装<app>" unless a test's own call to
// setTestIdentity(platform, data) set the identity it returns; share with onShareError
// "未安装<app>" unless a test's own call to setTestShareResult(true/false) set success or cancel.
package com.ellelor.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.ellelor.social.callback.ShareCallback;
import com.ellelor.social.content.ShareContent;
import com.ellelor.social.listener.ShareListener;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

public class ShareManager {
    private static final Map<SharePlatform, Map<String, String>> testIdentities = new EnumMap<>(SharePlatform.class);
    private static Boolean testShareResult;
    private static Context appContext;
    private static ShareManager instance;

    private final Handler handler = new Handler(Looper.getMainLooper());

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static synchronized ShareManager getInstance(Context context) {
        if (appContext == null) {
            init(context);
        }
        if (instance == null) {
            instance = new ShareManager();
        }
        return instance;
    }

    /** For tests: the identity a sign-in with this platform returns; null for none. */
    public static void setTestIdentity(SharePlatform platform, Map<String, String> data) {
        if (data == null) {
            testIdentities.remove(platform);
        } else {
            testIdentities.put(platform, new HashMap<>(data));
        }
    }

    /** For tests: true answers shares with success, false with cancel, null as not installed. */
    public static void setTestShareResult(Boolean success) {
        testShareResult = success;
    }

    public void authorize(Activity activity, SharePlatform platform, ShareListener listener) {
        Map<String, String> data = testIdentities.get(platform);
        handler.post(() -> {
            if (data != null) {
                listener.onComplete(platform, new HashMap<>(data));
            } else {
                listener.onError(platform, "未安装" + platform.appName);
            }
        });
    }

    public void share(Activity activity, SharePlatform platform, ShareContent content, ShareCallback callback) {
        Boolean result = testShareResult;
        if (callback == null) {
            return;
        }
        handler.post(() -> {
            if (result == null) {
                callback.onShareError(platform, "未安装" + platform.appName);
            } else if (result) {
                callback.onShareSuccess(platform);
            } else {
                callback.onShareCancel(platform);
            }
        });
    }

    /** Platform apps answer through onActivityResult; with no app here nothing comes back. */
    public void handleResult(int requestCode, int resultCode, Intent data) {
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        handleResult(requestCode, resultCode, data);
    }
}
