/*
 * Declares the Retrofit suspend endpoints for the delivery platform: token exchange, refresh and
 * deletion, OTP login, merchant and user configuration, order accept, cancel, prepare and action
 * calls, restaurant open status, and raw order and tracking fetches. Most methods carry absolute
 * URLs. The order-pin and service-status calls use relative paths and carry static "secret" and
 * "url_key" headers. Request bodies are untyped maps, so the field names and value types are up to
 * each caller. Some calls return typed models and others return a raw ResponseBody that the caller
 * must read and parse.
 */
package com.fensaren.data.delivery.go_food

import com.fensaren.data.delivery.go_food.model.DeliveryPlatformStatusModel
import com.fensaren.data.delivery.go_food.model.GoFoodBaseModel
import com.fensaren.data.delivery.go_food.model.GoFoodCheckValidateModel
import com.fensaren.data.delivery.go_food.model.GoFoodValidateModel
import com.fensaren.data.delivery.go_food.model.MerchantConfigModel
import com.fensaren.data.delivery.go_food.model.OpenCloseModel
import com.fensaren.data.delivery.go_food.model.OpenStatusModel
import com.fensaren.data.delivery.go_food.model.OrderListPushModel
import com.fensaren.data.delivery.go_food.model.PreparedModel
import com.fensaren.data.delivery.go_food.model.RejectModel
import com.fensaren.data.delivery.go_food.model.RejectRequestModel
import com.fensaren.data.delivery.go_food.model.UserConfigModel
import com.fensaren.project_common.model.BaseModel

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.QueryMap
import retrofit2.http.Url

import okhttp3.ResponseBody

/**
 * Calls with a full URL ignore the Retrofit base URL; relative paths are resolved against it.
 */
// Kotlin would declare Map<String, Any> parameters with a wildcard value type, which Retrofit refuses
@JvmSuppressWildcards
interface GoFoodApi {

    /**
     * checkValidate and refreshToken post to the same token endpoint, so the body map alone
     * decides which exchange happens; only checkValidate's map type allows null values.
     */
    @POST("https://goid.gojekapi.com/goid/token")
    suspend fun checkValidate(@Body param:Map<String, Any?>): GoFoodCheckValidateModel<Any>

    @POST("https://goid.gojekapi.com/goid/token")
    suspend fun refreshToken(@Body params: Map<String, Any>): GoFoodCheckValidateModel<Any?>

    /**
     * No body or parameters are sent, and the response is returned unparsed.
     */
    @DELETE("https://goid.gojekapi.com/goid/token")
    suspend fun deleteToken(): ResponseBody

    /**
     * retryOtp and requestLogin return the same wrapped GoFoodValidateModel shape, so callers can
     * handle both responses the same way.
     */
    @POST("https://api.gojekapi.com/v2/otp/retry")
    suspend fun retryOtp(@Body param:Map<String, Any?>): GoFoodBaseModel<GoFoodValidateModel>

    @POST("https://goid.gojekapi.com/goid/login/request")
    suspend fun requestLogin(@Body params: Map<String, Any?>): GoFoodBaseModel<GoFoodValidateModel>

    @GET("https://api.gojekapi.com/gofood/merchant/v1/config")
    suspend fun getMerchantConfig(): MerchantConfigModel

    @GET("https://api.gobiz.co.id/goresto/v5/public/users/config")
    suspend fun getUserConfig(): UserConfigModel

    /**
     * No request body is sent; Retrofit URL-encodes orderId before placing it in the path.
     */
    @PUT("https://api.gojekapi.com/buffet/v1/orders/{orderId}/merchant/accepted")
    suspend fun acceptOrder(@Path("orderId") orderId: String): RejectModel

    /**
     * Shares RejectModel as its response type with acceptOrder; the cancellation details travel in
     * RejectRequestModel.
     */
    @PUT("https://api.gojekapi.com/buffet/v1/orders/{orderId}/merchant/cancelled")
    suspend fun cancelOrder(
        @Path("orderId") orderId: String,
        @Body request: RejectRequestModel
    ):RejectModel

    @PUT("https://api.gojekapi.com/buffet/v1/orders/{orderId}/merchant/food-prepared")
    suspend fun markFoodPrepared(
        @Path("orderId") orderId: String,
        @Body params: Map<String, Any>
    ): PreparedModel

    /**
     * getOpenStatus reads, and updateOpenClose patches, the same restaurant resource keyed by
     * uuid.
     */
    @GET("https://api.gojekapi.com/gofood/merchant/v2/restaurants/{uuid}/open_status")
    suspend fun getOpenStatus(@Path("uuid") uuid: String): OpenStatusModel

    @PATCH("https://api.gojekapi.com/gofood/merchant/v2/restaurants/{uuid}")
    suspend fun updateOpenClose(
        @Path("uuid") uuid: String,
        @Body params: Map<String, Any>
    ): OpenCloseModel

    /**
     * The relative path is resolved against the client's base URL, and both header values are
     * fixed at compile time.
     */
    @Headers("secret:delivery","url_key:domain_api_disoo")
    @POST("orderpin/delivery/v1/gofood/order/update_list/query")
    suspend fun queryOrderList(@Body params: Map<String, Any>): BaseModel<OrderListPushModel>

    /**
     * Uses the "merchant" secret, whereas the order list and push calls use "delivery".
     */
    @Headers("secret:merchant","url_key:domain_api_disoo")
    @GET("o2oms/delivery/v1/platform/service_status/{country}")
    suspend fun getServiceStatus(@Path("country") country: String): BaseModel<DeliveryPlatformStatusModel>

    @Headers("secret:delivery","url_key:domain_api_disoo")
    @POST("orderpin/delivery/v1/gofood/order/list/push")
    suspend fun pushOrderList(@Body params: Map<String, Any>): BaseModel<OrderListPushModel>

    @Headers("secret:delivery","url_key:domain_api_disoo")
    @POST("orderpin/delivery/v1/gofood/order/detail/push")
    suspend fun pushOrderDetail(@Body params: Map<String, Any>): BaseModel<Any>

    /**
     * The action to perform on the order is carried entirely in the body map.
     */
    @PUT("https://api.gojekapi.com/waiter/v1/orders/{orderId}/merchant/action")
    suspend fun orderAction(
        @Path("orderId") orderId: String, @Body params: Map<String, Any>
    ): PreparedModel

    @GET
    suspend fun getByUrl(@Url url: String): ResponseBody

    /**
     * Returns the raw body; the caller parses the order JSON itself.
     */
    @GET("https://api.gojekapi.com/mocha/v3/orders/{orderId}")
    suspend fun getOrder(@Path("orderId") orderId: String): ResponseBody

    /**
     * Each map entry becomes one query parameter, with its value converted to a string.
     */
    @GET("https://api.gojekapi.com/v4/booking/track")
    suspend fun trackBooking(@QueryMap params: Map<String, Any>): ResponseBody

    /**
     * The path sits under the delivery order routes but uses the "merchant" secret header.
     */
    @Headers("secret:merchant","url_key:domain_api_disoo")
    @POST("orderpin/delivery/v1/gofood/order/driver_arrival_at/update")
    suspend fun updateDriverArrival(@Body params: Map<String, Any>): BaseModel<Any>
}
