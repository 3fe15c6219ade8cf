/*
 * Clears the locally stored login by overwriting the saved token, account and authorization in
 * preferences, then runs the app session's exit handling.
 */
package com.ellelor.findme.login;

import com.ellelor.findme.repo.AppSession;
import com.ellelor.findme.repo.prefs.PrefsStore;

public class CacheCleaner {

    public static void clearAll() {
        PrefsStore.setToken("");
        PrefsStore.setAccount("");
        PrefsStore.setAuthorization("");

        AppSession.onAppExit();
    }

}
