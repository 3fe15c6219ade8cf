/*
 * Walks one new phone number through the UserApi flow against the server TestApp starts: request a
 * code, register with it, log in with a time-salted hash, then check two refusals and an IM login
 * with the returned token. The order matters. The code must be sent before sentCode can read it
 * back from FindMeServer.data(), and the login, the wrong-password check and the repeat register
 * all need the account that register created.
 */
package com.ellelor.findme.repo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ellelor.findme.TestApp;
import com.ellelor.findme.model.Result;
import com.ellelor.findme.repo.api.UserApi;
import com.ellelor.findme.repo.database.enrty.UserInfo;
import com.ellelor.findme.server.FindMeServer;
import com.ellelor.findme.util.Md5Utils;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.NimStore;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RegisterLoginTest {

    @BeforeClass
    public static void server() {
        TestApp.startServer();
    }

    @Test
    public void registersWithTheTextedCodeThenLogsInWithTheTimedHash() {
        UserApi api = DataProvider.getService(UserApi.class);
        String phone = TestApp.newPhone();
        String password = "secret1";

        // The "0" passed here is passed again to sentCode so that both refer to the same code.
        assertEquals(200, api.getVerifyCode(phone, "0").blockingFirst().state());
        String code = FindMeServer.data().sentCode(phone, "0");
        // As RegisterAuth sends it: the md5 of the password.
        Result<UserInfo> registered = api.register(phone, Md5Utils.md5String(password), code).blockingFirst();
        assertEquals(200, registered.state());
        UserInfo user = registered.data();
        assertNotNull(user.getAuthorization());

        // As PhoneAuth sends it: md5(md5(password) + now), now also in the header.
        String now = String.valueOf(System.currentTimeMillis());
        String hash = Md5Utils.md5String(Md5Utils.md5String(password) + now);
        // The same now is sent twice and mixed into the hash, so the hash only matches that one
        // timestamp.
        Result<UserInfo> loggedIn = api.login(now, phone, hash, now).blockingFirst();
        assertEquals(200, loggedIn.state());
        assertEquals(user.getUserId(), loggedIn.data().getUserId());

        String wrong = Md5Utils.md5String(Md5Utils.md5String("other") + now);
        // A hash built from another password gives state 2002. Registering the same phone again
        // gives 2009, even with the code that worked before.
        assertEquals(2002, api.login(now, phone, wrong, now).blockingFirst().state());
        assertEquals(2009, api.register(phone, Md5Utils.md5String(password), code).blockingFirst().state());

        // The IM token that the server registered lets the account log in to IM.
        NIMClient.getService(AuthService.class).login(new LoginInfo(loggedIn.data().getUserId(), loggedIn.data().getToken()));
        // Idling the main looper lets the IM login's callbacks run before NimStore is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(loggedIn.data().getUserId(), NimStore.loggedInAccount());
    }
}
