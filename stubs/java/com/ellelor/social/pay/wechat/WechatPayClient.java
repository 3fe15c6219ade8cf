// Stand-in for the com.ellelor.social library's WechatPayClient (WeChat Pay of a prepaid order).
// This host has no WeChat: every payment answers unpaid, failed with -1 (not installed), on the
// main looper. Only a test's own call to setTestResult(errCode) makes the next payment answer
// otherwise: 0 paid, -2 cancelled, any other code failed.
// The callback answers under both names the app uses (onError/onFail).
package com.ellelor.social.pay.wechat;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class WechatPayClient {

    public interface WechatPayCallback {
        void onSuccess();

        default void onError(int errorCode) {
            onFail(errorCode);
        }

        default void onFail(int errorCode) {
        }

        void onCancel();
    }

    private static WechatPayClient instance;
    private static String registeredAppId;
    private static Integer testResult;

    public static void register(Context context, String appId) {
        registeredAppId = appId;
    }

    public static synchronized WechatPayClient getInstance() {
        if (instance == null) {
            instance = new WechatPayClient();
        }
        return instance;
    }

    /** For tests: the WeChat errCode of the next payment only. */
    public static void setTestResult(int errCode) {
        testResult = errCode;
    }

    public void pay(String appId, String partnerId, String prepayId, String packageValue, String nonceStr,
                    String timeStamp, String sign, WechatPayCallback callback) {
        int code = testResult == null ? -1 : testResult;
        testResult = null;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (code == 0) {
                callback.onSuccess();
            } else if (code == -2) {
                callback.onCancel();
            } else {
                callback.onError(code);
            }
        });
    }
}
