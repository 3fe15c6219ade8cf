/*
 * Declares the billing and VIP endpoints as a Retrofit service interface, so Retrofit builds the
 * implementation and each method becomes one HTTP request whose reply is decoded into a Result
 * around the declared model. Every path starts with a slash, so it resolves against the host of
 * the configured base URL and drops any path that URL carries. FormUrlEncoded methods send their
 * arguments as form fields named by each Field annotation, with int values written as decimal
 * text. The Observable return type needs an RxJava 2 call adapter on the Retrofit instance.
 */
package com.ellelor.findme.repo.api;

import com.ellelor.findme.model.AliPaySign;
import com.ellelor.findme.model.BillInfo;
import com.ellelor.findme.model.ExchangeInfo;
import com.ellelor.findme.model.RechargeItem;
import com.ellelor.findme.model.Result;
import com.ellelor.findme.model.VipExchangeInfo;
import com.ellelor.findme.model.VipInviteInfo;
import com.ellelor.findme.model.VipPrivilegeInfo;
import com.ellelor.findme.model.WechatPay;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

public interface BillingApi {

    /**
     * This POST takes no arguments and has no body, which is why FormUrlEncoded is absent:
     * Retrofit rejects that annotation on a method with no Field parameter.
     */
    @POST("/find/billing/recharge/items")
    Observable<Result<List<RechargeItem>>> getRechargeItems();

    @FormUrlEncoded
    @POST("/find/billing/account")
    Observable<Result<BillInfo>> getBillInfo(@Field("userId") String userId);

    @FormUrlEncoded
    @POST("/find/user/vip/vipExchange")
    Observable<Result<VipExchangeInfo>> vipExchange(@Field("userId") String userId,
                                                    @Field("vipType") int vipType);

    /**
     * amount comes before itemId here, while wechatPrepay takes itemId first; both are int, so
     * swapped arguments still compile and go out under each other's field names.
     */
    @FormUrlEncoded
    @POST("/find/billing/aliPay/sign")
    Observable<Result<AliPaySign>> aliPaySign(@Field("userId") String userId,
                                              @Field("amount") int amount,
                                              @Field("itemId") int itemId);

    @FormUrlEncoded
    @POST("/find/billing/wechatPay/prepay")
    Observable<Result<WechatPay>> wechatPrepay(@Field("userId") String userId,
                                               @Field("itemId") int itemId,
                                               @Field("amount") int amount,
                                               @Field("userIp") String userIp);

    @FormUrlEncoded
    @POST("/find/billing/exchange/coin")
    Observable<Result<String>> exchangeCoin(@Field("userId") String userId,
                                           @Field("roleId") String roleId);

    @GET("/find/billing/exchange/coinRoleList")
    Observable<Result<List<ExchangeInfo>>> getCoinRoleList();

    @FormUrlEncoded
    @POST("/find/user/vip/inviteInfo")
    Observable<Result<VipInviteInfo>> getVipInviteInfo(@Field("userId") String userId);

    @FormUrlEncoded
    @POST("/find/billing/recharge/VIPItems")
    Observable<Result<List<VipPrivilegeInfo>>> getVipPrivilegeItems(@Field("userId") String userId,
                                                                    @Field("gender") String gender);
}
