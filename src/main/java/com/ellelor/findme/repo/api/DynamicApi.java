/*
 * Declares the endpoints for publishing, listing and deleting dynamics and for their comments and
 * praise as a Retrofit service, each method issuing one request and decoding the reply into a
 * Result. Most calls send form fields; the two publish calls send a multipart body instead, so the
 * caller must wrap every value, text included, as a RequestBody. Paged reads take an int page and
 * return a Page of items. The Observable return type needs an RxJava 2 call adapter, and every
 * path resolves against the base URL's host.
 */
package com.ellelor.findme.repo.api;

import com.ellelor.findme.model.CommentInfo;
import com.ellelor.findme.model.DynamicItem;
import com.ellelor.findme.model.Page;
import com.ellelor.findme.model.Result;
import com.ellelor.findme.model.ThemeInfo;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PartMap;

public interface DynamicApi {

    @GET("/find/dynamic/getDynamicThemes")
    Observable<Result<List<ThemeInfo>>> getDynamicThemes();

    @FormUrlEncoded
    @POST("/find/dynamic/getConcernDynamics")
    Observable<Result<Page<DynamicItem>>> getConcernDynamics(@Field("userId") String userId,
                                                             @Field("page") int page);

    /**
     * Each map entry becomes one part named by its key, so the caller decides both the part names
     * and which entries hold file content and which hold plain text.
     */
    @Multipart
    @POST("/find/dynamic/publishPictureDynamic")
    Observable<Result<DynamicItem>> publishPictureDynamic(@PartMap Map<String, RequestBody> params);


    @FormUrlEncoded
    @POST("/find/dynamic/deleteComment")
    Observable<Result<String>> deleteComment(@Field("userId") String userId,
                                             @Field("commentId") String commentId);

    @Multipart
    @POST("/find/dynamic/publishVideoDynamic")
    Observable<Result<DynamicItem>> publishVideoDynamic(@PartMap Map<String, RequestBody> params);

    /**
     * The Java parameters parentId and targetId are sent as parentCommentId and targetCommentId;
     * Retrofit leaves out a Field whose value is null, so passing null drops that field from the
     * request entirely.
     */
    @FormUrlEncoded
    @POST("/find/dynamic/commentDynamic")
    Observable<Result<CommentInfo>> commentDynamic(@Field("userId") String userId,
                                                  @Field("dynamicId") String dynamicId,
                                                  @Field("content") String content,
                                                  @Field("type") int type,
                                                  @Field("parentCommentId") String parentId,
                                                  @Field("targetCommentId") String targetId);

    @FormUrlEncoded
    @POST("/find/dynamic/deleteDynamic")
    Observable<Result<DynamicItem>> deleteDynamic(@Field("userId") String userId,
                                     @Field("dynamicId") String dynamicId);

    @FormUrlEncoded
    @POST("/find/dynamic/getUserDynamics")
    Observable<Result<Page<DynamicItem>>> getUserDynamics(@Field("userId") String userId,
                                                          @Field("targetId") String targetId,
                                                          @Field("page") int page);

    @FormUrlEncoded
    @POST("/find/dynamic/praiseDynamic")
    Observable<Result<String>> praiseDynamic(@Field("userId") String userId,
                                             @Field("dynamicId") String dynamicId);


    @FormUrlEncoded
    @POST("/find/dynamic/cancelPraise")
    Observable<Result<String>> cancelPraise(@Field("userId") String userId,
                                             @Field("dynamicId") String dynamicId);

    /**
     * parentCommentId is sent the same way as in commentDynamic, so a null parentId leaves only
     * dynamicId and page in the form.
     */
    @FormUrlEncoded
    @POST("/find/dynamic/getDynamicComments")
    Observable<Result<Page<CommentInfo>>> getDynamicComments(@Field("dynamicId") String dynamicId,
                                                             @Field("parentCommentId") String parentId,
                                                             @Field("page") int page);
}
