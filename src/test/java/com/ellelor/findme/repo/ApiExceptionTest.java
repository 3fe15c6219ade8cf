package com.ellelor.findme.repo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.ellelor.findme.TestApp;
import com.ellelor.findme.repo.api.UserApi;
import com.ellelor.findme.repo.http.exception.ApiException;
import com.ellelor.findme.util.RxUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApiExceptionTest {

    @BeforeClass
    public static void server() {
        TestApp.startServer();
    }

    @Test
    public void aServerStateOtherThan200ReachesTheCallerAsApiExceptionCode() {
        // As RegisterAuth calls it: a code that getVerifyCode never issued is answered 2008.
        try {
            DataProvider.getService(UserApi.class).register(TestApp.newPhone(), "pw", "000000")
                    .compose(RxUtils.resultTransformer())
                    .blockingFirst();
            fail();
        } catch (ApiException e) {
            assertEquals(2008, e.getCode());
        }
    }
}
