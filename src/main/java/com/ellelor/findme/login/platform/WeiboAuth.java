/*
 * Turns the Weibo authorization result map into a ThirdInfo for the shared third-party login flow.
 */
package com.ellelor.findme.login.platform;

import android.app.Activity;

import com.ellelor.findme.login.LoginType;
import com.ellelor.findme.model.ThirdInfo;

import java.util.Map;

public class WeiboAuth extends ThirdPartyAuth {

    public WeiboAuth(Activity activity) {
        super(activity);
    }

    @Override
    public ThirdInfo parseThirdInfo(Map<String, String> data) {
        // The Weibo "id" takes the first field, and only a gender of exactly "M" gives "M";
        // anything else gives "F".
        return new ThirdInfo(
                data.get("id"),
                data.get("name"),
                data.get("avatar_hd"),
                "M".equals(data.get("gender")) ? "M" : "F"
        );
    }

    @Override
    public LoginType loginType() {
        return LoginType.ENUM_WB;
    }
}
