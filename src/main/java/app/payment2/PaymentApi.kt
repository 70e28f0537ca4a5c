/*
 * Declares two Retrofit suspend POST calls for payments, each sending a free-form parameter map as
 * the request body.
 */
package app.payment2

import com.fensaren.data.subscription.model.SubscriptionOrderModel
import com.fensaren.project_common.model.BaseModel
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

/**
 * Keeps Map<String, Any?> free of wildcard types in the Java signature that Retrofit reads.
 */
@JvmSuppressWildcards
interface PaymentApi {
    @Headers("secret:subscription", "url_key:domain_api_disoo")
    @POST("payment/v1/pay")
    suspend fun pay(@Body params: Map<String, Any?>): BaseModel<SubscriptionOrderModel>

    @Headers("secret:subscription", "url_key:domain_api_disoo")
    @POST("payment/v1/app_notify/google")
    suspend fun notifyGooglePay(@Body params: Map<String, Any?>): BaseModel<Any>
}
