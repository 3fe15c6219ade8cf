/*
 * Checks how RxUtils.resultTransformer turns a Result whose state is not 200 into an ApiException
 * carrying that state. It does this once with a real register call to the server TestApp starts,
 * and once with a hand-built 401 body. The second case also expects the transformer to start
 * LoginListActivity, which the test reads back from the application's queue of started activities.
 */
package com.ellelor.findme.repo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ellelor.findme.TestApp;
import com.ellelor.findme.model.Result;
import com.ellelor.findme.repo.api.UserApi;
import com.ellelor.findme.repo.http.exception.ApiException;
import com.ellelor.findme.ui.activity.LoginListActivity;
import com.ellelor.findme.util.RxUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.reactivex.Observable;

@RunWith(RobolectricTestRunner.class)
public class ApiExceptionTest {

    @BeforeClass
    public static void server() {
        // Runs once for the whole class; only the first test's register call needs the server.
        TestApp.startServer();
    }

    @Test
    public void aServerStateOtherThan200ReachesTheCallerAsApiExceptionCode() {
        // As RegisterAuth calls it: a code that getVerifyCode never issued is answered 2008.
        try {
            // This phone comes fresh from newPhone and never asked for a code, so "000000" was
            // never issued and the server answers state 2008, which the transformer raises as an
            // ApiException.
            DataProvider.getService(UserApi.class).register(TestApp.newPhone(), "pw", "000000")
                    .compose(RxUtils.resultTransformer())
                    .blockingFirst();
            // Reached only if the stream emits a value instead of ending in an error.
            fail();
        } catch (ApiException e) {
            assertEquals(2008, e.getCode());
        }
    }

    @Test
    public void aServerState401SendsTheUserToTheLoginList() {
        // A body {"state":401} (a stale token), read as the app's Gson converter reads it.
        Result<Object> stale = new Gson().fromJson("{\"state\":401,\"message\":\"\"}",
                new TypeToken<Result<Object>>() {}.getType());
        try {
            // Observable.just skips the network, so only the transformer's handling of state 401
            // is tested here.
            Observable.just(stale).compose(RxUtils.resultTransformer()).blockingFirst();
            fail();
        } catch (ApiException e) {
            assertEquals(401, e.getCode());
        }
        // Handling the 401 must have started an activity on the application context; that intent
        // is the next one started.
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no login screen started", login);
        assertEquals(LoginListActivity.class.getName(), login.getComponent().getClassName());
    }
}
