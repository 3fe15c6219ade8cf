// Stand-in for the NetEase NIM UIKit (not served here): a round avatar loaded with Glide from the user's avatar URL.
package com.netease.nim.uikit.common.ui.imageview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.netease.nim.uikit.NimUIKit;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;

public class HeadImageView extends CircleImageView {
    public HeadImageView(Context context) {
        super(context);
    }

    public HeadImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The avatar of the account as the app's UserInfoProvider knows it. */
    public void loadBuddyAvatar(String account) {
        UserInfo user = NimUIKit.getUserInfoProvider() == null ? null : NimUIKit.getUserInfoProvider().getUserInfo(account);
        loadBuddyAvatarWithUrl(account, user == null ? null : user.getAvatar());
    }

    /** The avatar at the URL; the default avatar while loading, and when there is none. */
    public void loadBuddyAvatarWithUrl(String account, String url) {
        int def = NimUIKit.getDefaultAvatarId();
        if (TextUtils.isEmpty(url)) {
            Glide.clear(this);
            setImageResource(def);
            return;
        }
        DrawableRequestBuilder<String> request = Glide.with(getContext()).load(url).dontAnimate();
        if (def != 0) {
            request = request.placeholder(def).error(def);
        }
        request.into(this);
    }
}
