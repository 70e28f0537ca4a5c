/*
 * Declares the Retrofit suspend calls for delivery orders: details, unclosed lists and counts,
 * status changes, printing, refunds, third-party delivery creation and cancellation, urging and
 * shop info upload. Each call decodes its response into a BaseModel wrapper. Most request bodies
 * are untyped string-keyed maps that the caller must fill with the fields each endpoint expects.
 * Every method is suspend, so callers invoke them from a coroutine.
 */
package app.delivery.api2

import com.fensaren.data.delivery.common.model.DeliveryOrderDetailModel
import com.fensaren.data.delivery.common.model.DeliveryOrderRefundResultModel
import com.fensaren.data.delivery.common.model.DeliveryPlatformStatusModel
import com.fensaren.data.delivery.common.model.RefundAllowChannelModel
import com.fensaren.data.delivery.common.model.RefundNotAllowChannelModel
import com.fensaren.export_delivery.model.AuthMerchantListModel
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.module_delivery.common.model.VeltaLiaOrderListPushModel
import com.fensaren.module_delivery.order_detail.model.OrderIdListModel
import com.fensaren.module_delivery.order_list.model.DeliveryListModel
import com.fensaren.module_delivery.order_list.model.OrderQuantityModel
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Paths under o2oms send secret:merchant and paths under orderpin send secret:delivery; all share
 * url_key:domain_api_disoo.
 */
// Kotlin would declare Map<String, Any> parameters with a wildcard value type, which Retrofit refuses
@JvmSuppressWildcards
interface DeliveryApi {

    /**
     * The order id fills the path segment, and Retrofit percent-encodes it, so an id holding a
     * slash stays one segment.
     */
    @GET("o2oms/delivery/v1/order/detail/{order_id}")
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    suspend fun getOrderDetail(
        @Path("order_id") orderId: String,
    ): BaseModel<DeliveryOrderDetailModel>

    @POST("o2oms/delivery/v1/order/print")
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    suspend fun printOrder(
        @Body params: Map<String, Any>,
    ): BaseModel<Any>

    /**
     * The status value picks the endpoint, and the map carries the rest of the request; a status
     * of "cancel" posts to o2oms/delivery/v1/order/cancel/update.
     */
    @POST("o2oms/delivery/v1/order/{status}/update")
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    suspend fun updateOrderStatus(
        @Path("status") status: String,
        @Body params: Map<String, Any>,
    ): BaseModel<Any>

    @POST("o2oms/delivery/v1/veltalia/order/detail/push")
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    suspend fun getVeltaLiaOrderDetailPush(
        @Body params: Map<String, Any>,
    ): BaseModel<Any>

    @POST("o2oms/delivery/v1/veltalia/order/list/push")
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    suspend fun getVeltaLiaOrderListPush(
        @Body params: Map<String, Any>,
    ): BaseModel<VeltaLiaOrderListPushModel>

    /**
     * The shop id is a path segment, while the store id goes into the query string as
     * third_party_store_id.
     */
    @GET("o2oms/delivery/v1/veltalia/order/update_list/query/{shop_id}")
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    suspend fun getOrderUpdateIdList(
        @Path("shop_id") shopId: String,
        @Query("third_party_store_id") third_party_store_id: String,
    ): BaseModel<OrderIdListModel>

    @POST("o2oms/delivery/v1/order/unclosed/list")
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    suspend fun getUnclosedOrderList(
        @Body params: Map<String, Any>,
    ): BaseModel<DeliveryListModel>

    @POST("o2oms/delivery/v1/order/unclosed/count")
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    suspend fun getUnclosedOrderCount(
        @Body params: Map<String, Any>,
    ): BaseModel<OrderQuantityModel>

    /**
     * The country code fills the path, so each country has its own status URL.
     */
    @GET("o2oms/delivery/v1/platform/service_status/{country}")
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    suspend fun getPlatformServiceStatus(
        @Path("country") country: String,
    ): BaseModel<DeliveryPlatformStatusModel>

    @GET("orderpin/delivery/b/v1/order/refund/allow_channel/list")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun getRefundAllowChannelList(
        @Query("shop_id") shopId: String,
    ): BaseModel<RefundAllowChannelModel>

    /**
     * Unlike the other paths, this one begins with a slash, so Retrofit resolves it from the host
     * root of the base URL instead of appending it to the base URL's path.
     */
    @GET("/orderpin/delivery/b/v1/order/refund/cod/not_allowed_channel/list")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun getRefundNotAllowChannelList(
        @Query("shop_id") shopId: String,
    ): BaseModel<RefundNotAllowChannelModel>

    @GET("orderpin/delivery/b/v2/user/auth_merchant_list/{shop_id}")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun getAuthMerchantList(
        @Path("shop_id") shopId: String,
    ): BaseModel<AuthMerchantListModel>

    /**
     * The payload type is nullable, so a successful response may carry no data.
     */
    @POST("orderpin/delivery/b/v2/order/action")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun performOrderAction(
        @Body params: Map<String, Any>,
    ): BaseModel<Any?>

    @POST("orderpin/delivery/b/v1/order/refund")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun refundOrder(
        @Body params: Map<String, Any>,
    ): BaseModel<DeliveryOrderRefundResultModel>

    /**
     * With a Void payload type, callers can read only the wrapper's own fields.
     */
    @POST("orderpin/delivery/v1/thirdparty_delivery/create_delivery")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun createDelivery(
        @Body params: Map<String, Any>,
    ): BaseModel<Void?>

    @POST("orderpin/delivery/v1/thirdparty_delivery/cancel_delivery")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun cancelDelivery(
        @Body params: Map<String, Any>,
    ): BaseModel<Void?>

    @POST("orderpin/delivery/b/v1/order/urge")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun urgeOrder(
        @Body params: Map<String, Any>,
    ): BaseModel<Any?>

    /**
     * This is the only body map in the interface whose values may be null.
     */
    @POST("orderpin/delivery/v1/third_party_merchant/shop_info/upload")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun uploadShopInfo(
        @Body params: Map<String, Any?>,
    ): BaseModel<Any>

}
