/*
 * Turns the QQ authorization result map into a ThirdInfo for the shared third-party login flow.
 */
package com.ellelor.findme.login.platform;

import android.app.Activity;

import com.ellelor.findme.login.LoginType;
import com.ellelor.findme.model.ThirdInfo;

import java.util.Map;

public class QqAuth extends ThirdPartyAuth {

    public QqAuth(Activity activity) {
        super(activity);
    }

    @Override
    public ThirdInfo parseThirdInfo(Map<String, String> data) {
        // The four-argument ThirdInfo is used here, with no union id. Only a gender of "男" gives
        // "M"; any other value, including a missing one, gives "F".
        return new ThirdInfo(
                data.get("openid"),
                data.get("nickname"),
                data.get("figureurl_qq_1"),
                "男".equals(data.get("gender")) ? "M" : "F"
        );
    }

    @Override
    public LoginType loginType() {
        return LoginType.ENUM_QQ;
    }
}
