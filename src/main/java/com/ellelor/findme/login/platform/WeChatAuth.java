/*
 * Turns the WeChat authorization result map into a ThirdInfo for the shared third-party login
 * flow, including the union id that the other platforms leave out.
 */
package com.ellelor.findme.login.platform;

import android.app.Activity;

import com.ellelor.findme.login.LoginType;
import com.ellelor.findme.model.ThirdInfo;

import java.util.Map;

public class WeChatAuth extends ThirdPartyAuth {

    public WeChatAuth(Activity activity) {
        super(activity);
    }

    @Override
    public ThirdInfo parseThirdInfo(Map<String, String> data) {
        // Only a sex value of "1" gives "M"; any other value, including a missing one, gives "F".
        return new ThirdInfo(
                data.get("unionid"),
                data.get("openid"),
                data.get("nickname"),
                data.get("headimgurl"),
                "1".equals(data.get("sex")) ?
                        "M" : "F"
        );
    }

    @Override
    public LoginType loginType() {
        return LoginType.ENUM_WX;
    }
}
