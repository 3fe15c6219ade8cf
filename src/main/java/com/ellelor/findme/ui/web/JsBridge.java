/*
 * Exposes methods that a web page's JavaScript can call: reading the signed-in user's id and a
 * JSON summary of their profile, opening share or user-detail screens, and copying text to the
 * clipboard. Each method uses the Context given at construction to start activities, show toasts
 * or reach the clipboard service. WebViewHelper registers an instance under the name "findU".
 */
package com.ellelor.findme.ui.web;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSON;
import com.ellelor.findme.R;
import com.ellelor.findme.login.LoginSession;
import com.ellelor.findme.repo.AppSession;
import com.ellelor.findme.repo.cache.CurrentUserCache;
import com.ellelor.findme.util.ToastUtils;
import com.ellelor.findme.model.JSUserModel;
import com.ellelor.findme.model.UserDetail;
import com.ellelor.findme.repo.database.enrty.UserInfo;
import com.ellelor.findme.ui.activity.UserActivity;
import com.ellelor.findme.ui.share.ShareActivity;

public class JsBridge {

	private Context context;

	public JsBridge(Context context) {
		this.context = context;
	}

	/**
	 * Copies the current user's profile fields into a UserDetail and opens the share card for it;
	 * with no current user it shows a failure toast instead.
	 */
	private void shareUserDetail() {
		UserInfo user = LoginSession.getCurrentUser();
		if (user != null) {
			UserDetail detail = new UserDetail();
			detail.setUserId(user.getUserId());
			detail.setNickname(user.getNickname());
			detail.setAge(user.getAge());
			detail.setGender(user.getGender());
			detail.setHeight(user.getHeight());
			detail.setConstellation(user.getConstellation());
			detail.setAvatar(user.getAvatar());
			detail.setEducation(user.getEducation());
			detail.setUserSign(user.getUserSign());
			detail.setCharacterList(user.getCharacterList());
			detail.setInterestList(user.getInterestList());
			ShareActivity.startForUserCard(context, detail);
		} else {
			ToastUtils.showToast(context, R.string.share_failure);
		}
	}

	@JavascriptInterface
	public String userId() {
		// The page receives null when nobody is logged in.
		if (AppSession.isLoggedIn()) {
			return AppSession.getCurrentAccount();
		}
		return null;
	}

	@JavascriptInterface
	public String userInfo() {
		// Reads from CurrentUserCache rather than LoginSession and returns null when nothing is
		// cached; the model is serialized with fastjson.
		UserInfo currentUserInfo = CurrentUserCache.getInstance().getUserInfo();
		if(currentUserInfo != null) {
			JSUserModel model = new JSUserModel(
					currentUserInfo.getUserId(),
					currentUserInfo.getNickname(),
					currentUserInfo.getAvatar(),
					currentUserInfo.getGender(),
					AppSession.getDeviceId()
			);
			return JSON.toJSONString(model);
		}
		return null;
	}

	/**
	 * H5页面调用该函数弹出分享页面
	 */
	@JavascriptInterface
	public void share(int type) {
		// Type 0 shares the user's card, type 1 opens the general share screen, and any other
		// value does nothing.
		if (type == 0) {
			shareUserDetail();
		} else if (type == 1) {
			ShareActivity.start(context);
		}
	}

	@JavascriptInterface
	public void showUserDetail(String userId) {
		// Null or empty ids are ignored, so no screen opens.
		if (!TextUtils.isEmpty(userId)) {
			UserActivity.start(context, userId);
		}
	}

	/**
	 * 复制到系统剪切板
	 */
	@JavascriptInterface
	public void copy(String content) {
		ClipboardManager manager = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		// The clip label is null; only the text matters.
		ClipData data = ClipData.newPlainText(null, content);
		manager.setPrimaryClip(data);
	}
}
