/*
 * Declares the Retrofit suspend calls behind ShopeeFood login, store and order handling. Endpoints
 * written as full URLs go straight to those hosts and bypass the base URL. The relative paths,
 * which carry the secret and url_key headers, resolve against the client's configured base URL.
 * Results come back as ShopeeBaseModel or BaseModel wrappers parsed by the converter, or as a raw
 * ResponseBody that the caller must read and close. The converter serializes map bodies, and
 * Retrofit URL-encodes Query and Path values.
 */
package app.shopee.api

import com.google.gson.JsonObject
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.module_delivery.order_detail.model.OrderIdListModel
import com.fensaren.module_delivery.shopee_food.login.model.LoginSuccessModel
import com.fensaren.module_delivery.shopee_food.login.model.LoginUserNonceModel
import com.fensaren.module_delivery.shopee_food.login.model.ShopeeBaseModel
import com.fensaren.module_delivery.shopee_food.login.model.ShopeeMerchantInfoModel
import com.fensaren.module_delivery.shopee_food.login.model.ShopeePhoneModel
import com.fensaren.module_delivery.shopee_food.login.model.ShopeeShopModel
import com.fensaren.module_delivery.shopee_food.login.model.ShopeeValidateModel
import com.fensaren.module_delivery.shopee_food.order.model.ShopeeFoodOrderListPushModel

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap

import okhttp3.ResponseBody

/**
 * ShopeeFood 外卖平台 API 接口
 */
// Kotlin would declare Map<String, Any> parameters with a wildcard value type, which Retrofit refuses
@JvmSuppressWildcards
interface ShopeeApi {


    /**
     * 获取商户信息
     */
    @POST("https://app.partner.shopee.com.my/mss/app-api/PartnerRNServer/GetStoreDetailForRn")
    suspend fun getStoreDetail(): ShopeeBaseModel<ShopeeMerchantInfoModel>

    /**
     * 获取店铺列表
     */
    @POST("https://app.partner.shopee.com.my/mss/app-api/PartnerRNServer/GetStoreList")
    suspend fun getStoreList(@Body params: MutableMap<String, Any>): ShopeeBaseModel<ShopeeShopModel>

    /**
     * 发送  OTP 验证码
     */
    @Headers("grab_food_header_type:grab_food_header_type_login")
    @POST("https://shopee.com.my/api/v4/account/business/send_otp")
    suspend fun sendOtp(@Body params: MutableMap<String, Any>): ShopeeBaseModel<ShopeePhoneModel>

    /**
     * OTP 验证码登录
     */
    @Headers("grab_food_header_type:grab_food_header_type_login")
    @POST("https://shopee.com.my/api/v4/account/business/login_otp")
    suspend fun loginOtp(@Body params: MutableMap<String, Any>): ShopeeBaseModel<LoginUserNonceModel>

    /**
     * 验证/account/business/verify_otp
     */
    @POST("https://shopee.com.my/api/v4/account/business/verify_otp")
    suspend fun verifyOtp(@Body params: MutableMap<String, Any>): ShopeeBaseModel<ShopeeValidateModel>

    /**
     * 登录
     */
    @Headers("grab_food_header_type:grab_food_header_type_login")
    @POST("https://shopee.com.my/api/v4/account/business/login")
    suspend fun login(@Body requestStr: JsonObject): ShopeeBaseModel<LoginUserNonceModel>

    /**
     * 获取店铺信息
     */
    @GET("https://foody.shopee.com.my/api/seller/store")
    suspend fun getStore():ResponseBody

    /**
     * Takes no parameters and returns the page as a raw ResponseBody, so the caller does all
     * parsing.
     */
    @GET("https://partner.shopee.com.my/templates/partner-subapp")
    suspend fun getPartnerTemplate():ResponseBody

    /**
     * Sends the three values as the spc_clientid, state and code query parameters, and Retrofit
     * URL-encodes each one. A state of "a b" goes out as "a%20b".
     */
    @GET("https://partner.shopee.com.my/login/auth")
    @Headers("grab_food_header_type:grab_food_header_type_login")
    suspend fun authLogin(@Query("spc_clientid")spc_clientid:String,@Query("state")state:String,@Query("code")code:String):ResponseBody


    /**
     * This relative path is appended to the base URL's path, and the configured converter
     * serializes the map as the request body.
     */
    @Headers("secret:delivery",  "url_key:domain_api_disoo")
    @POST("orderpin/delivery/v1/shopeefood/order/list/push")
    suspend fun pushOrderList(@Body params: Map<String, Any>): BaseModel<ShopeeFoodOrderListPushModel>


    /**
     * Uses the same base and headers as pushOrderList. The response data is typed Any, so the
     * caller has to interpret its fields.
     */
    @Headers("secret:delivery",  "url_key:domain_api_disoo")
    @POST("orderpin/delivery/v1/shopeefood/order/detail/push")
    suspend fun pushOrderDetail(@Body params: Map<String, Any>): BaseModel<Any>


    /**
     * Each map entry becomes one query parameter on the orders URL, with no fixed parameters of
     * its own.
     */
    @GET("https://foody.shopee.com.my/api/seller/orders")
    suspend fun fetchOrderList(@QueryMap params: Map<String, Any>): ResponseBody

    /**
     * Has the same method, URL and parameter handling as fetchOrderList, so both send identical
     * requests for the same map.
     */
    @GET("https://foody.shopee.com.my/api/seller/orders")
    suspend fun fetchOrders(@QueryMap params: Map<String, Any>): ResponseBody

    /**
     * 获取订单详情
     */
    @GET("https://foody.shopee.com.my/api/seller/orders/{orderId}")
    suspend fun getOrderDetail(@Path("orderId")orderId:String): ResponseBody


    /**
     * The leading slash makes Retrofit resolve this path from the host root, which drops any path
     * segment of the base URL. The other relative paths here are appended to that segment instead.
     */
    @Headers("secret:delivery",  "url_key:domain_api_disoo")
    @POST("/orderpin/delivery/b/v1/user/queryencryptpassword")
    suspend fun queryEncryptPassword(@Body params: Map<String, Any>): BaseModel<LoginSuccessModel>


    /**
     * shopId fills the {shop_id} segment and third_party_store_id is added as a query parameter.
     * The result is an OrderIdListModel wrapped in BaseModel.
     */
    @Headers("secret:delivery",  "url_key:domain_api_disoo")
    @GET("orderpin/delivery/v1/shopeefood/order/update_list/query/{shop_id}")
    suspend fun getUpdateListQuery(@Path("shop_id")shopId:String,@Query("third_party_store_id")third_party_store_id:String):BaseModel<OrderIdListModel>

    /**
     * 订单备餐完成POST
     */
    @POST("https://foody.shopee.com.my/api/seller/orders/{order_id}/action/ready")
    suspend fun markOrderReady(@Path("order_id")orderId:String,@Body body:String): BaseModel<Any>

    /**
     * 暂停营业POST
     */
    @POST("https://foody.shopee.com.my/api/seller/store/opening-status/action/pause")
    suspend fun pauseStoreOpening(@Body params: MutableMap<String, Any>): BaseModel<Any>

    /**
     * 取消订单POST
     */
    @POST("https://foody.shopee.com.my/api/seller/orders/{orderId}/action/cancel")
    suspend fun cancelOrder(@Path("orderId")orderId:String,@Body params: MutableMap<String, Any>): ShopeeBaseModel<Any>

    /**
     * 开始营业POST
     */
    @POST("https://foody.shopee.com.my/api/seller/store/opening-status/action/open")
    suspend fun openStore(@Body params: MutableMap<String, Any>): BaseModel<Any>

    /**
     * 接收订单POST
     */
    @POST("https://foody.shopee.co.id/api/seller/orders/{orderId}/action/received")
    suspend fun receiveOrder(@Path("orderId")orderId:String,@Body params: MutableMap<String, Any>): ShopeeBaseModel<Any>

    /**
     * 确认订单POST
     */
    @POST("https://foody.shopee.co.id/api/seller/orders/{orderId}/action/confirm")
    suspend fun confirmOrder(@Path("orderId")orderId:String,@Body params: MutableMap<String, Any>): ShopeeBaseModel<Any>

    /**
     * Unlike sendOtp, this call carries no grab_food_header_type header, though it returns the
     * same ShopeePhoneModel wrapper.
     */
    @POST("https://shopee.com.my/api/v4/account/business/get_otp_settings")
    suspend fun getOtpSettings(@Body params: MutableMap<String, Any>):ShopeeBaseModel<ShopeePhoneModel>

    /**
     * Declares no body parameter, so the caller supplies no request content for this POST.
     */
    @POST("https://shopee.com.my/api/v4/account/business/logout")
    suspend fun logout():ShopeeBaseModel<Any>

}
