/*
 * Declares the endpoints for sending, listing and answering expressions as a Retrofit service;
 * each method is a form-encoded POST taking the caller's userId and decoding the reply into a
 * Result. Received and sent lists are paged by an int page, and acceptExpression and
 * denyExpression act on one expression named by expressionId. The Observable return type needs an
 * RxJava 2 call adapter.
 */
package com.ellelor.findme.repo.api;

import com.ellelor.findme.model.Page;
import com.ellelor.findme.model.ProfessItem;
import com.ellelor.findme.model.Result;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface ExpressionApi {

    @FormUrlEncoded
    @POST("/find/findx/express/acceptExpression")
    Observable<Result<String>> acceptExpression(@Field("userId") String userId,
                                                @Field("expressionId") String expressionId);

    @FormUrlEncoded
    @POST("/find/findx/express/denyExpression")
    Observable<Result<String>> denyExpression(@Field("userId") String userId,
                                              @Field("expressionId") String expressionId);

    @FormUrlEncoded
    @POST("/find/findx/express/getReceiveExpressions")
    Observable<Result<Page<ProfessItem>>> getReceiveExpressions(@Field("userId") String userId,
                                                                @Field("page") int page);

    @FormUrlEncoded
    @POST("/find/findx/express/getSendExpressions")
    Observable<Result<Page<ProfessItem>>> getSendExpressions(@Field("userId") String userId,
                                                             @Field("page") int page);

    @FormUrlEncoded
    @POST("/find/findx/express/getWaitingExpressionCount")
    Observable<Result<Integer>> getWaitingExpressionCount(@Field("userId") String userId);


    /**
     * flowerCount is an int written as decimal text into the form; the Java name commonExpress
     * differs from the path's last segment, so search by path when matching server logs.
     */
    @FormUrlEncoded
    @POST("/find/findx/express/express")
    Observable<Result<String>> commonExpress(@Field("userId") String userId,
                                             @Field("targetId") String targetId,
                                             @Field("flowerCount") int flowerCount,
                                             @Field("content") String content);
}
