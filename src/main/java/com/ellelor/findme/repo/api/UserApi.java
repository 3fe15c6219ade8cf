/*
 * Declares the account and profile endpoints as a Retrofit service: third-party and password
 * login, registration and password reset with a check code, verification codes, position,
 * intimacy, profile, album, address and authentication. Each method issues one request and decodes
 * the reply into a Result. Form methods send named fields with null arguments left out, the upload
 * methods send multipart bodies, and updateUserInfo sends whatever keys the caller puts in its
 * map. Paths resolve against the base URL's host, and the Observable return type needs an RxJava 2
 * call adapter.
 */
package com.ellelor.findme.repo.api;

import com.ellelor.findme.model.Address;
import com.ellelor.findme.model.AuthStatus;
import com.ellelor.findme.model.PhotoAlbum;
import com.ellelor.findme.model.Result;
import com.ellelor.findme.model.UserDetail;
import com.ellelor.findme.model.VideoAuth;
import com.ellelor.findme.repo.database.enrty.UserInfo;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;

public interface UserApi {

    /**
     * All six values, type included, are text fields, and a null argument is omitted from the form
     * rather than sent empty.
     */
    @FormUrlEncoded
    @POST("/find/user/thirdLogin")
    Observable<Result<UserInfo>> thirdLogin(@Field("unionId") String unionId,
                                            @Field("openId") String openId,
                                            @Field("nickname") String nickname,
                                            @Field("avatar") String avatar,
                                            @Field("gender") String gender,
                                            @Field("type") String type);

    @FormUrlEncoded
    @POST("/find/user/register")
    Observable<Result<UserInfo>> register(@Field("phone") String phone,
                                          @Field("password") String password,
                                          @Field("checkCode") String checkCode);

    /**
     * The timestamp is sent twice, as a timeStamp request header and as a timeStamp form field,
     * from two separate arguments; the Java parameter phone goes out under the field name account.
     */
    @FormUrlEncoded
    @POST("/find/user/login")
    Observable<Result<UserInfo>> login(@Header("timeStamp") String headerTimeStamp,
                                       @Field("account") String phone,
                                       @Field("password") String password,
                                       @Field("timeStamp") String timeStamp);

    /**
     * lng and lat are both doubles, so swapping them compiles but sends each value under the
     * other's name.
     */
    @FormUrlEncoded
    @POST("/find/user/updatePosition")
    Observable<Result<String>> updatePosition(@Field("userId") String userId,
                                              @Field("lng") double lng,
                                              @Field("lat") double lat,
                                              @Field("city") String city);

    @FormUrlEncoded
    @POST("/find/user/getOwnInfo")
    Observable<Result<UserInfo>> getOwnInfo(@Field("userId") String userId);


    @FormUrlEncoded
    @POST("/find/user/getVerifyCode")
    Observable<Result<String>> getVerifyCode(@Field("phone") String phone,
                                             @Field("type") String type);

    /**
     * type and value are both int, so swapped arguments compile silently and reach the server
     * under each other's names.
     */
    @FormUrlEncoded
    @POST(" /find/user/updateIntimacy")
    Observable<Result<String>> updateIntimacy(@Field("userId") String userId,
                                              @Field("friendId") String friendId,
                                              @Field("type") int type,
                                              @Field("value") int value);


    @FormUrlEncoded
    @POST("/find/user/resetPassword")
    Observable<Result<String>> resetPassword(@Field("phone") String phone,
                                            @Field("password") String password,
                                            @Field("checkCode") String checkCode);

    /**
     * Each map entry becomes one form field, so only the keys placed in the map are sent; Retrofit
     * rejects a null map, a null key or a null value with an IllegalArgumentException.
     */
    @FormUrlEncoded
    @POST("/find/user/updateUserInfo")
    Observable<Result<UserInfo>> updateUserInfo(@FieldMap Map<String, String> params);

    /**
     * The userId part is named by its annotation, while the file is a prebuilt MultipartBody.Part
     * carrying its own name and file name, which is why its Part annotation has no value.
     */
    @Multipart
    @POST("/find/user/uploadAvatar")
    Observable<Result<PhotoAlbum>> uploadAvatar(@Part("userId") RequestBody userId,
                                                @Part MultipartBody.Part file);

    @Multipart
    @POST("/find/user/uploadAlbum")
    Observable<Result<PhotoAlbum>> uploadAlbum(@Part("userId") RequestBody userId,
                                               @Part MultipartBody.Part file);


    @FormUrlEncoded
    @POST("/find/user/getAlbum")
    Observable<Result<List<PhotoAlbum>>> getAlbum(@Field("userId") String userId,
                                                  @Field("targetId") String targetId);

    @FormUrlEncoded
    @POST("/find/user/deleteAlbumImage")
    Observable<Result<String>> deleteAlbumImage(@Field("userId") String userId,
                                                @Field("imageId") String imageId);

    @FormUrlEncoded
    @POST("/find/user/updateAddress")
    Observable<Result<String>> updateAddress(@Field("userId") String userId,
                                             @Field("id") String id,
                                             @Field("address") String address,
                                             @Field("recipient") String recipient,
                                             @Field("phone") String phone);

    @FormUrlEncoded
    @POST("/find/user/getAddress")
    Observable<Result<Address>> getAddress(@Field("userId") String userId);


    /**
     * Each map entry is sent as a part named by its key, so the caller chooses which entries carry
     * file content and which carry plain text.
     */
    @Multipart
    @POST("/find/user/submitAuth")
    Observable<Result<VideoAuth>> submitAuth(@PartMap Map<String, RequestBody> params);


    @FormUrlEncoded
    @POST("/find/user/getAuthInfo")
    Observable<Result<AuthStatus>> getAuthInfo(@Field("userId") String userId);

    @FormUrlEncoded
    @POST("/find/user/getUserHomeInfo")
    Observable<Result<UserDetail>> getUserHomeInfo(@Field("userId") String userId,
                                                   @Field("targetId") String targetId);
}
