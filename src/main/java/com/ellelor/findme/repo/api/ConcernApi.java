/*
 * Declares the follow, fan, friend and recommendation endpoints as a Retrofit service, each method
 * one form-encoded POST keyed by the caller's userId whose reply is decoded into a Result. The
 * list calls page through results with an int page argument, and the caller tracks which page to
 * ask for next. The Observable return type needs an RxJava 2 call adapter on the Retrofit
 * instance, and every path resolves against the base URL's host.
 */
package com.ellelor.findme.repo.api;

import com.ellelor.findme.model.AddMatchModel;
import com.ellelor.findme.model.Page;
import com.ellelor.findme.model.PageC;
import com.ellelor.findme.model.Result;
import com.ellelor.findme.repo.database.enrty.MatchItem;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface ConcernApi {

    @FormUrlEncoded
    @POST("/find/findx/getConcerns")
    Observable<Result<PageC<MatchItem>>> getConcerns(@Field("userId") String userId,
                                                     @Field("page") int page);

    @FormUrlEncoded
    @POST("/find/findx/addConcern")
    Observable<Result<AddMatchModel>> addConcern(@Field("userId") String userId,
                                                 @Field("friendId") String friendId);

    @FormUrlEncoded
    @POST("/find/findx/needRebuildRecommend")
    Observable<Result<Boolean>> needRebuildRecommend(@Field("userId") String userId);

    @FormUrlEncoded
    @POST("/find/findx/removeConcern")
    Observable<Result<Integer>> removeConcern(@Field("userId") String userId,
                                              @Field("friendId") String friendId,
                                              @Field("reason") String reason);

    /**
     * getConcerns, getFriends and getFans return PageC, while getRecommendUsers returns Page, so
     * code that unpacks one of these lists cannot be reused unchanged for the recommendation list.
     */
    @FormUrlEncoded
    @POST("/find/findx/getFriends")
    Observable<Result<PageC<MatchItem>>> getFriends(@Field("userId") String userId,
                                                    @Field("page") int page);


    /**
     * friendIds is a single form field, so several ids must be joined into one string by the
     * caller before this call.
     */
    @FormUrlEncoded
    @POST("/find/findx/uploadBrowsedUsers")
    Observable<Result<String>> uploadBrowsedUsers(@Field("userId") String userId,
                                                  @Field("friendIds") String friendIds);


    @FormUrlEncoded
    @POST("/find/findx/getFans")
    Observable<Result<PageC<MatchItem>>> getFans(@Field("userId") String userId,
                                                 @Field("page") int page);

    @FormUrlEncoded
    @POST("/find/findx/getMatchState")
    Observable<Result<Integer>> getMatchState(@Field("userId") String userId,
                                              @Field("friendId") String friendId);

    @FormUrlEncoded
    @POST("/find/findx/getRecommendUsers")
    Observable<Result<Page<MatchItem>>> getRecommendUsers(@Field("userId") String userId,
                                                          @Field("page") int page);
}
