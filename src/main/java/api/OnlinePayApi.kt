/*
 * Declares the online-payment endpoints in two styles. Methods returning retrofit2.Call send
 * nothing until the caller executes or enqueues the Call; suspend methods return the envelope
 * directly. Several paths are declared in both styles as overloads, so pay/result, pre_checkout
 * and pre_paid/print can each be reached either way. pre_paid/custom_print is reached through two
 * differently named methods.
 */
package api

import com.fensaren.data.checkout.model.CheckoutRecordList
import com.fensaren.data.online_pay.model.CreateOnlinePayModel
import com.fensaren.data.online_pay.model.OnlinePayRecordModel
import com.fensaren.data.online_pay.model.PaymentChannelModel
import com.fensaren.data.online_pay.model.PaymentDirectResultModel
import com.fensaren.data.online_pay.model.PreCheckoutModel
import com.fensaren.module_common.request.base.BaseListModel
import com.fensaren.module_common.request.base.BaseModel
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.QueryMap

/**
 * The backend's online payment endpoints (QR / e-wallet payments, pre-checkout records, printing a
 * pre-paid slip, pay records). Methods returning Call are awaited by OnlinePayRepository; the
 * suspend ones are called by the repository's error-handling helpers.
 */
@JvmSuppressWildcards
interface OnlinePayApi {

    @GET("online_pay/v1/channel/list")
    fun getPaymentChannel(
        @Query("shop_id") shopId: String,
        @Query("business_channel_type") businessChannelType: String,
        @Query("lang") lang: String,
    ): Call<BaseModel<BaseListModel<PaymentChannelModel>>>

    @GET("online_pay/v1/pay/result")
    fun getPaymentDirectResult(
        @Query("order_id") paltformMethodId: String,
        @Query("shop_id") shopId: String,
        @Query("pre_checkout_id") preCheckoutId: String,
    ): Call<BaseModel<PaymentDirectResultModel>>

    /**
     * Suspend overload in which each map entry becomes a query parameter; its payload type is
     * nullable, unlike the Call version's.
     */
    @GET("online_pay/v1/pay/result")
    suspend fun getPaymentDirectResult(@QueryMap params: Map<String, String>): BaseModel<PaymentDirectResultModel?>

    @POST("online_pay/v1/pay/create")
    fun createOnlinePay(@Body params: Map<String, @JvmSuppressWildcards Any>): Call<BaseModel<CreateOnlinePayModel>>

    @POST("online_pay/v1/pre_checkout")
    fun preCheckout(@Body params: Map<String, @JvmSuppressWildcards Any>): Call<BaseModel<PreCheckoutModel>>

    /**
     * Suspend overload with String? values; the Call version above takes Any values for the same
     * endpoint.
     */
    @POST("online_pay/v1/pre_checkout")
    suspend fun preCheckout(@Body params: Map<String, String?>): BaseModel<PreCheckoutModel?>

    @GET("online_pay/v1/pre_checkout/detail")
    suspend fun preCheckoutDetail(@QueryMap params: Map<String, String>): BaseModel<CheckoutRecordList>

    @POST("online_pay/v1/pre_paid/print")
    fun printPrePaid(@Body params: Map<String, @JvmSuppressWildcards Any>): Call<BaseModel<PreCheckoutModel>>

    @POST("online_pay/v1/pre_paid/print")
    suspend fun printPrePaid(@Body params: Map<String, String>): BaseModel<PreCheckoutModel>

    @POST("online_pay/v1/pre_paid/custom_print")
    fun customPrintPrePaid(@Body params: Map<String, @JvmSuppressWildcards Any>): Call<BaseModel<PreCheckoutModel>>

    /**
     * Uses the same custom_print path as customPrintPrePaid, in suspend form and with string
     * values only.
     */
    @POST("online_pay/v1/pre_paid/custom_print")
    suspend fun printPrePaidPhone(@Body params: Map<String, String>): BaseModel<PreCheckoutModel>

    /**
     * The map's values are typed Any, so Retrofit's string conversion turns each one into query
     * text.
     */
    @GET("online_pay/v1/pay/records")
    suspend fun getPayRecords(@QueryMap params: Map<String, @JvmSuppressWildcards Any>): BaseModel<BaseListModel<OnlinePayRecordModel>>
}
