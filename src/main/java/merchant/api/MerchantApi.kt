package merchant.api

import app.date.RequestUtils
import com.fensaren.module_delivery.grab_food.model.ShopInfoModel
import com.fensaren.module_delivery.login.model.LoginModel
import com.fensaren.module_delivery.order_detail.model.CancelReasonsModel
import com.fensaren.module_delivery.stores_status.model.ShopNormalToPauseModel
import com.fensaren.module_delivery.stores_status.model.ShopStatusModel
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Relative paths resolve against the Retrofit base URL, but logout uses an absolute URL, so it
 * ignores that base URL. Calls returning String leave parsing to the caller. Response<Unit> calls
 * give the caller the status without a body. The default timestamp in getPrepareAndReadyList is
 * computed on each call.
 */
// Kotlin would declare Map<String, Any> parameters with a wildcard value type, which Retrofit refuses
@JvmSuppressWildcards
interface MerchantApi {
    //退出登录
    @DELETE("https://api.grabpay.com/mex-app/troy/v1/logout/")
    suspend fun logout():LoginModel
    //登录接口
    @POST("mex-app/troy/user-profile/v1/login")
    @Headers("grab_food_header_type:grab_food_header_type_login")
    suspend fun login(@Body params: Map<String, Any>): LoginModel


    //商家基本数据
    @GET("food/merchant/v2/merchants")
    suspend fun getMerchantInfo(): ShopInfoModel

    //营业状态
    @GET("food/merchant/v3/open-status")
    @Headers("grab_food_business_type:grab_food_business_type_shop")
    suspend fun getOpenStatus(): ShopStatusModel

    //获取商店可控状态
    @PUT("food/merchant/v1/merchant/status")
    suspend fun updateMerchantStatus(@Body params: Map<String, Any>): ShopNormalToPauseModel

    //获取商店可控状态
    @PUT("food/merchant/v1/merchant-pause/status")
    suspend fun getMerchantPauseStatus(@Body params: Map<String, Any>): Any

    //新订单，进行中，已完成 分页数据
    @GET("food/merchant/v3/orders-pagination")
    suspend fun getPrepareAndReadyList(
        @Query("pageIndex") pageIndex: Int=0, @Query("pageSize") pageSize: Int=20,
        @Query("autoAcceptGroup") autoAcceptGroup: String="1",
        @Query("pageType") pageType: String="Preparing",
        @Query("timestamp") timestamp: String= RequestUtils.formatDate()
    ): String

    //获取订单详情
    @GET("food/merchant/v3/orders/{orderId}")
    suspend fun getOrderDetail(
        @Path("orderId") orderId: String
    ): String
    //接单、拒单、标记准备中、订单完成、取消订单
    @POST("food/merchant/orders/mark")
    suspend fun markOrders(
        @Body params: Map<String, Any>
    ): Response<Unit>
    //取消订单前拒单原因获取
    @GET("food/merchant/v1/order-unchangeable-reasons")
    suspend fun getOrderUnchangeableReasons(
        @Query("locale") locale: String,
        @Query("orderID") orderID: String
    ): CancelReasonsModel
    //拒单
    @PUT("food/merchant/v1/cancel-order/{orderId}")
    suspend fun cancelOrder(
        @Path("orderId") orderId: String,
        @Body params: Map<String, Any>
    ): Response<Unit>
    //预定订单相关
    @GET("food/merchant/v1/scheduled-orders")
    suspend fun getScheduledOrders(): String

    /**
     * Unlike the order list, paging here has no defaults, so the caller must supply the page
     * index, page size and start time. The raw String reply is parsed by the caller.
     */
    @GET("food/merchant/v1/reports/daily-pagination")
    suspend fun getDailyReports(
        @Query("pageIndex") pageIndex: Int,
        @Query("pageSize") pageSize: Int,
        @Query("startTime") startTime: String
    ): String
}
