// Stand-in for the com.ellelor.social library's AliPayHelper (Alipay checkout of a signed order).
// This host has no Alipay: every payment answers unpaid, as cancelled (onCancel), on the main
// looper. Only a test's own call to setTestResult(resultStatus) makes the next payment answer
// otherwise: "9000" paid, "8000" processing, "6001" cancelled, any other code failed.
// The callback answers under both names the app uses (onError/onFail, onWaiting/onProcessing).
package com.ellelor.social.pay.alipay;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AliPayHelper {

    public interface AliPayCallback {
        void onSuccess();

        default void onError(int errorCode) {
            onFail(errorCode);
        }

        default void onFail(int errorCode) {
        }

        default void onWaiting() {
            onProcessing();
        }

        default void onProcessing() {
        }

        void onCancel();
    }

    private static String testResult;

    private final String sign;
    private final AliPayCallback callback;

    public AliPayHelper(Context context, String sign, AliPayCallback callback) {
        this.sign = sign;
        this.callback = callback;
    }

    /** For tests: the Alipay result status of the next payment only. */
    public static void setTestResult(String resultStatus) {
        testResult = resultStatus;
    }

    public void pay() {
        String status = testResult == null ? "6001" : testResult;
        testResult = null;
        new Handler(Looper.getMainLooper()).post(() -> {
            switch (status) {
                case "9000":
                    callback.onSuccess();
                    break;
                case "8000":
                    callback.onWaiting();
                    break;
                case "6001":
                    callback.onCancel();
                    break;
                default:
                    int code;
                    try {
                        code = Integer.parseInt(status);
                    } catch (NumberFormatException e) {
                        code = 4000;
                    }
                    callback.onError(code);
            }
        });
    }
}
