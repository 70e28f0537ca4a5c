package api

import com.fensaren.data.shop.model.PaymentConfigurationModel
import com.fensaren.module_common.request.base.BaseModel
import retrofit2.http.GET
import retrofit2.http.Query

/** The backend's payment-configuration endpoint (pay channels, QR channels, special discounts). */
@JvmSuppressWildcards
interface PaymentApi {
    @GET("payment/v1/configuration")
    suspend fun getPaymentConfiguration(@Query("shop_id") shopId: String): BaseModel<PaymentConfigurationModel>
}
