/*
 * Gives static access to a single shared ListenerDispatcher. The dispatcher is created only on the
 * first addListener, using the app context. Until then, dispatch and removeListener do nothing.
 */
package com.ellelor.findme.login;

import com.ellelor.findme.repo.AppSession;

public class LoginListenerHub {

    private static ListenerDispatcher dispatcher;

    public static void dispatch() {
        if (dispatcher != null) {
            dispatcher.dispatch();
        }
    }

    public static void addListener(ListenerDispatcher.ChangeListener changeListener) {
        if (dispatcher == null) {
            dispatcher = new ListenerDispatcher(AppSession.getAppContext());
        }

        dispatcher.addListener(changeListener);
    }

    public static void removeListener(ListenerDispatcher.ChangeListener changeListener) {
        if (dispatcher != null) {
            dispatcher.removeListener(changeListener);
        }
    }
}
