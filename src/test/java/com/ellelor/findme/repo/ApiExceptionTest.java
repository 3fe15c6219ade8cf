package com.ellelor.findme.repo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ellelor.findme.model.AddMatchModel;
import com.ellelor.findme.model.Result;
import com.ellelor.findme.repo.api.ConcernApi;
import com.ellelor.findme.repo.http.exception.ApiException;
import com.ellelor.findme.server.ServerData;

import io.reactivex.Observable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApiExceptionTest {

    @Test
    public void likesUsedUpReachMatchControllersCheckAs9007() {
        ConcernApi api = ServerApis.service(ConcernApi.class);
        String me = ServerApis.register("13900000000");
        Result<AddMatchModel> last = null;
        for (int i = 0; i < ServerData.DAILY_LIKES; i++) {
            last = api.addConcern(me, ServerApis.register("139000001" + (10 + i))).blockingFirst();
        }
        assertEquals(200, last.state());
        assertEquals(0, last.data().getRestLoveCount());

        // The next like fails; the answer becomes an ApiException as RxUtils.checkResult makes it,
        // and MatchController's check (instanceof ApiException, getCode() == 9007) matches it.
        Throwable caught = null;
        try {
            api.addConcern(me, ServerApis.register("13900000201"))
                    .flatMap(result -> result.state() == 200 ? Observable.just(result.data())
                            : Observable.<AddMatchModel>error(new ApiException(result.state(), result.message(), result.data())))
                    .blockingFirst();
        } catch (ApiException e) {
            caught = e;
        }
        assertTrue(caught instanceof ApiException && ((ApiException) caught).getCode() == 9007);
        assertEquals(9007, ((ApiException) caught).getState());
    }
}
