/*
 * Answers questions about the current user from CurrentUserCache: whether anyone is logged in and
 * how complete their profile is. It also owns a shared ProfileDispatcher through which callers
 * register for profile-change notifications and fire them. The status checks run in a fixed order,
 * so the hobby check wins over the other fields.
 */
package com.ellelor.findme.login;

import android.text.TextUtils;

import com.ellelor.findme.repo.AppSession;
import com.ellelor.findme.repo.cache.CurrentUserCache;
import com.ellelor.findme.repo.database.enrty.UserInfo;

import java.util.List;

public class LoginSession {

    /**
     * The three values returned by getProfileStatus. Only PROFILE_COMPLETE lets login go on to the
     * messaging login.
     */
    public static final int PROFILE_COMPLETE = -1;
    public static final int PROFILE_NO_HOBBY = 0;
    public static final int PROFILE_NO_USER_INFO = 1;

    private static ProfileDispatcher listenerDispatcher;

    /**
     * A null user fails the first check and gets PROFILE_NO_HOBBY. A user with no hobby and no
     * nickname also gets PROFILE_NO_HOBBY, because the hobby check runs first.
     */
    public static int getProfileStatus(UserInfo user) {
        if (!isHobbySet(user)) {
            return PROFILE_NO_HOBBY;
        }

        if (!isProfileComplete(user)) {
            return PROFILE_NO_USER_INFO;
        }

        return PROFILE_COMPLETE;
    }

    /**
     * The dispatcher is created lazily, even when the call only unregisters. reg=true adds the
     * listener and false removes it.
     */
    public static void registerProfileListener(ProfileDispatcher.ProfileListener listener, boolean reg) {
        if (listenerDispatcher == null) {
            listenerDispatcher = new ProfileDispatcher(AppSession.getAppContext());
        }
        if (reg) {
            listenerDispatcher.addListener(listener);
        } else {
            listenerDispatcher.removeListener(listener);
        }
    }

    public static void setLocalAccount(String account) {
        CurrentUserCache.getInstance().preload(account);
    }

    /**
     * Before any listener has ever been registered the dispatcher is null, so this call is
     * silently dropped.
     */
    public static void notifyProfileChanged(List<String> accounts) {
        if (listenerDispatcher != null) {
            listenerDispatcher.dispatch(accounts);
        }
    }

    /**
     * Logged-in means only that the cache currently holds a user object. The token is not checked
     * here.
     */
    public static boolean isLoggedIn() {
        return getCurrentUser() != null;
    }

    public static UserInfo getCurrentUser() {
        return CurrentUserCache.getInstance().getUserInfo();
    }

    public static boolean isHobbySet(UserInfo userInfo) {
        return userInfo != null && !TextUtils.isEmpty(userInfo.getHobby());
    }

    /**
     * Every one of birthday, gender and nickname must be non-empty. The hobby is checked
     * separately by isHobbySet.
     */
    public static boolean isProfileComplete(UserInfo userInfo) {
        return userInfo != null &&
                !TextUtils.isEmpty(userInfo.getBirthday()) &&
                !TextUtils.isEmpty(userInfo.getGender()) &&
                !TextUtils.isEmpty(userInfo.getNickname());
    }

    public static void saveUser(UserInfo userInfo) {
        // A null user is ignored, so the cached user is left unchanged.
        if (userInfo == null) {
            return;
        }

        CurrentUserCache.getInstance().updateUserInfo(userInfo);
    }
}
