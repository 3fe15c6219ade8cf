/*
 * Declares the gift endpoints as a Retrofit service: listing available presents, sending one by
 * int presentId to acceptorId, and reading past records, each a form-encoded POST whose reply is
 * decoded into a Result. The Present and PresentResult models come from the
 * com.netease.nim.uikit.model package, not this app's model package.
 */
package com.ellelor.findme.repo.api;

import com.ellelor.findme.model.Result;
import com.netease.nim.uikit.model.Present;
import com.netease.nim.uikit.model.PresentResult;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface PresentApi {

    @FormUrlEncoded
    @POST("/find/billing/present/list")
    Observable<Result<List<Present>>> getPresentList(@Field("userId") String userId);

    @FormUrlEncoded
    @POST("/find/billing/present/send")
    Observable<Result<PresentResult>> sendPresent(@Field("userId") String userId,
                                                  @Field("acceptorId") String acceptorId,
                                                  @Field("presentId") int presentId);

    @FormUrlEncoded
    @POST("/find/billing/present/presentRecords")
    Observable<Result<List<PresentResult>>> getPresentRecords(@Field("userId") String userId,
                                                              @Field("fromId") String fromId);
}
