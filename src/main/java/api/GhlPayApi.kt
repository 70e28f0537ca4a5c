package api

import com.fensaren.data.checkout.model.PayDeviceListModel
import com.fensaren.data.checkout.model.QueryOfflinePayResultModel
import com.fensaren.module_common.request.base.BaseModel
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * The backend's payment-setting endpoints (GHL and other backend-driven card terminals: device
 * lists, offline payment results). Shop-setting calls of ShopRepository go through this service
 * too (HiltComponents hands it to ShopRepository).
 */
@JvmSuppressWildcards
interface GhlPayApi {

    /** Card readers the backend knows for a payment platform and channel. */
    @GET("payment/v1/device/list")
    suspend fun getGhlWanPayDeviceList(
        @Query("shop_id") shopId: String,
        @Query("payment_platform") paymentPlatform: String,
        @Query("payment_channel") paymentChannel: String,
    ): BaseModel<PayDeviceListModel>

    suspend fun ghlWanPayDeviceListRequest(
        shopId: String,
        paymentPlatform: String,
        paymentChannel: String,
    ): BaseModel<PayDeviceListModel> = getGhlWanPayDeviceList(shopId, paymentPlatform, paymentChannel)

    @GET("payment/v1/device/list")
    suspend fun getPayDeviceList(
        @Query("shop_id") shopId: String,
        @Query("payment_platform") payPlatform: String,
        @Query("payment_channel") payMethod: String,
        @Query("is_check_connect") isCheckConnect: Boolean?,
    ): BaseModel<PayDeviceListModel>

    @POST("checkout/v1/offline_pay/query")
    suspend fun queryOfflinePayResult(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<QueryOfflinePayResultModel>
}
