/*
 * Groups several endpoints in one Retrofit service: sharing, lookups and searches of related
 * options, banners, reports, fetching users by id, version checks and system messages, each making
 * one request whose reply is decoded into a Result. getBannerList is the only GET and sends no
 * body; the rest are form-encoded POSTs whose null Field arguments are left out of the form. Every
 * path resolves against the base URL's host.
 */
package com.ellelor.findme.repo.api;

import com.ellelor.findme.model.Banner;
import com.ellelor.findme.model.Optional;
import com.ellelor.findme.model.Page;
import com.ellelor.findme.model.RelatedInfo;
import com.ellelor.findme.model.Result;
import com.ellelor.findme.model.ShareInfo;
import com.ellelor.findme.model.SystemMessage;
import com.ellelor.findme.model.Version;
import com.ellelor.findme.repo.database.enrty.BasicUser;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

public interface MiscApi {

    @FormUrlEncoded
    @POST("/find/user/share")
    Observable<Result<ShareInfo>> share(@Field("userId") String userId,
                                        @Field("targetId") String targetId,
                                        @Field("type") int type,
                                        @Field("status") int status);

    @FormUrlEncoded
    @POST("/find/user/getRelatedInfo")
    Observable<Result<List<RelatedInfo>>> getRelatedInfo(@Field("type") int type,
                                                         @Field("subType") String subType);

    @GET("/find/findx/getBannerList")
    Observable<Result<List<Banner>>> getBannerList();

    @FormUrlEncoded
    @POST("/find/user/searchRelatedInfo")
    Observable<Result<List<RelatedInfo>>> searchRelatedInfo(@Field("type") int type,
                                                            @Field("content") String content,
                                                            @Field("subType") String subType);

    /**
     * The Java parameter target is sent under the field name targetId.
     */
    @FormUrlEncoded
    @POST("/find/user/tip-off")
    Observable<Result<Optional<String>>> tipOff(@Field("userId") String userId,
                                                @Field("targetId") String target,
                                                @Field("reason") String reason);


    /**
     * The form key is spelled userIDs, unlike the userId used elsewhere, and every id travels in
     * this one string, so the caller joins them before calling.
     */
    @FormUrlEncoded
    @POST("/find/user/getUsersByIds")
    Observable<Result<List<BasicUser>>> getUsersByIds(@Field("userIDs") String userIds);


    /**
     * versionCode is a text field, so a numeric code must be converted to a string by the caller.
     */
    @FormUrlEncoded
    @POST("/find/system/checkVersion")
    Observable<Result<Version>> checkVersion(@Field("versionCode") String versionCode);


    @FormUrlEncoded
    @POST("/find/system")
    Observable<Result<Page<SystemMessage>>> getSystemMessages(@Field("userId") String userId,
                                                              @Field("page") int page);

}
