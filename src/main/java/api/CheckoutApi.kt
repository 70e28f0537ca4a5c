/*
 * Declares the checkout service as Retrofit suspend endpoints, each returning the backend's
 * BaseModel envelope. Each annotated method sends a POST with a map or model body, or a GET with
 * query parameters. Each unannotated method either builds a snake_case map from its arguments or
 * passes its map through unchanged, then calls an annotated method, so every request leaves
 * through an annotated method. Unlike the bar tab, cash box and shift services, no method carries
 * @Headers, so each request goes out with only what the client adds.
 */
package api

import com.fensaren.data.checkout.model.BillCheckoutResultModel
import com.fensaren.data.checkout.model.BillSplitResultModel
import com.fensaren.data.checkout.model.CheckoutHistoryModel
import com.fensaren.data.checkout.model.CheckoutOfflinePayResultModel
import com.fensaren.data.checkout.model.PreOfflineCheckout
import com.fensaren.data.checkout.model.QueryOfflinePayResultModel
import com.fensaren.data.checkout.model.RecommendedDictModel
import com.fensaren.data.order.model.detail_v2.PlainOrderSendSmsReceiptModel
import com.fensaren.module_common.request.base.BaseListModel
import com.fensaren.module_common.request.base.BaseModel
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * The backend's checkout endpoints (bill checkout, split bills, offline/terminal payments, tips,
 * receipts, manager PIN). Bodies are JSON maps; the xxxRequest methods take named values and send
 * the same request as their map-based counterpart.
 */
@JvmSuppressWildcards
interface CheckoutApi {

    @POST("checkout/v1/bill/checkout")
    suspend fun billCheckout(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<BillCheckoutResultModel>

    /**
     * Passes the caller's map to billCheckout as is; the caller supplies the keys.
     */
    suspend fun billCheckoutRequest(params: Map<String, Any?>): BaseModel<BillCheckoutResultModel> =
        billCheckout(params)

    @POST("checkout/v1/offline_pay/checkout")
    suspend fun offlinePayCheckout(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<CheckoutOfflinePayResultModel>

    /**
     * Every argument gets a key even when null, so edc, tips_amount and the other nullable fields
     * go into the map as null values rather than being left out; inner_checkout_data is nested as
     * a map inside the body.
     */
    suspend fun offlinePayCheckoutRequest(
        amount: Long,
        preCheckoutRecordId: String,
        paymentChannel: String,
        currencyCode: String,
        innerCheckoutData: Map<String, Any?>,
        shopId: String,
        isLastCheckout: Boolean,
        accountNo: String,
        edc: String?,
        paymentMethod: String,
        tipsAmount: Long?,
        commissionFeeAmount: Long?,
        commissionFeeName: String?,
        edcType: String?,
        paymentRecordId: String?,
    ): BaseModel<CheckoutOfflinePayResultModel> = offlinePayCheckout(
        mapOf(
            "amount" to amount,
            "pre_checkout_record_id" to preCheckoutRecordId,
            "payment_channel" to paymentChannel,
            "currency_code" to currencyCode,
            "inner_checkout_data" to innerCheckoutData,
            "shop_id" to shopId,
            "is_last_checkout" to isLastCheckout,
            "account_no" to accountNo,
            "edc" to edc,
            "payment_method" to paymentMethod,
            "tips_amount" to tipsAmount,
            "commission_fee_amount" to commissionFeeAmount,
            "commission_fee_name" to commissionFeeName,
            "edc_type" to edcType,
            "payment_record_id" to paymentRecordId,
        )
    )

    @POST("checkout/v1/offline_pay/change_device")
    suspend fun offlinePayChangeDevice(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<Any>

    /**
     * Sends the force flag with the pre-checkout record, channel, currency and shop that identify
     * the offline payment being moved.
     */
    suspend fun offlinePayChangeDeviceRequest(
        force: Boolean,
        preCheckoutRecordId: String,
        paymentChannel: String,
        currencyCode: String,
        shopId: String,
    ): BaseModel<Any> = offlinePayChangeDevice(
        mapOf(
            "force" to force,
            "pre_checkout_record_id" to preCheckoutRecordId,
            "payment_channel" to paymentChannel,
            "currency_code" to currencyCode,
            "shop_id" to shopId,
        )
    )

    @POST("checkout/v1/bill/split/save")
    suspend fun saveSplitBill(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<BillSplitResultModel?>

    /**
     * Passes the caller's map to saveSplitBill unchanged; the result may be null inside the
     * envelope.
     */
    suspend fun saveSplitBillRequest(params: Map<String, Any?>): BaseModel<BillSplitResultModel?> =
        saveSplitBill(params)

    @POST("checkout/v1/bill/lock")
    suspend fun billCheckoutLock(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<Any>

    /**
     * Lock needs four keys (shop, bill, ECR id and paying info), while unlock below names the bill
     * with only shop_id and bill_id.
     */
    suspend fun billCheckoutLockRequest(
        shopId: String,
        billId: String,
        ecrId: String,
        payingInfo: String,
    ): BaseModel<Any> = billCheckoutLock(
        mapOf("shop_id" to shopId, "bill_id" to billId, "ecr_id" to ecrId, "paying_info" to payingInfo)
    )

    @POST("checkout/v1/bill/unlock")
    suspend fun billCheckoutUnLock(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<Any>

    /**
     * Builds only the shop_id and bill_id pair, so unlock carries no ECR id or paying info.
     */
    suspend fun billCheckoutUnLockRequest(shopId: String, billId: String): BaseModel<Any> =
        billCheckoutUnLock(mapOf("shop_id" to shopId, "bill_id" to billId))

    @POST("checkout/v1/offline_pay/query")
    suspend fun queryOfflinePayResult(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<QueryOfflinePayResultModel>

    /**
     * Looks up an offline payment by payment_record_id within the shop.
     */
    suspend fun queryOfflinePayResultRequest(paymentRecordId: String, shopId: String): BaseModel<QueryOfflinePayResultModel> =
        queryOfflinePayResult(mapOf("payment_record_id" to paymentRecordId, "shop_id" to shopId))

    @POST("checkout/v1/offline_pay/cancel")
    suspend fun cancelOfflinePay(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<Any>

    /**
     * Sends the same two identifying keys as the query, plus a free-text reason.
     */
    suspend fun cancelOfflinePayRequest(paymentRecordId: String, shopId: String, reason: String): BaseModel<Any> =
        cancelOfflinePay(mapOf("payment_record_id" to paymentRecordId, "shop_id" to shopId, "reason" to reason))

    @POST("checkout/v1/tips/update")
    suspend fun orderTipsUpdate(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<Any>

    /**
     * Sends the tip as "amount" with the payment's transaction_id and checkout_record_id, unlike
     * the enter call below, which uses different key names.
     */
    suspend fun orderTipsUpdateRequest(
        amount: Long,
        checkoutRecordId: String,
        paymentMethod: String,
        shopId: String,
        transactionId: String,
    ): BaseModel<Any> = orderTipsUpdate(
        mapOf(
            "amount" to amount,
            "checkout_record_id" to checkoutRecordId,
            "payment_method" to paymentMethod,
            "shop_id" to shopId,
            "transaction_id" to transactionId,
        )
    )

    @POST("checkout/v1/tips/enter")
    suspend fun orderTipsEnter(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<Any>

    /**
     * Renames the snake_case arguments on the way out: orderTipsEnterRequest(500, "t1", "s1")
     * sends {"amount": 500, "bill_transaction_id": "t1", "shop_id": "s1"}.
     */
    suspend fun orderTipsEnterRequest(tips_amount: Long, transaction_id: String, shop_id: String): BaseModel<Any> =
        orderTipsEnter(mapOf("amount" to tips_amount, "bill_transaction_id" to transaction_id, "shop_id" to shop_id))

    @POST("checkout/v1/pin/check_permission")
    suspend fun checkPinPermission(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<Any>

    /**
     * Passes the caller's map to checkPinPermission unchanged; the body keys come from the caller.
     */
    suspend fun checkPinPermissionRequest(params: Map<String, Any?>): BaseModel<Any> =
        checkPinPermission(params)

    @POST("checkout/v1/gift_card/send_number")
    suspend fun sendGiftCardNumber(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<Any>

    /**
     * Passes the caller's map to sendGiftCardNumber unchanged.
     */
    suspend fun sendGiftCardNumberRequest(params: Map<String, Any?>): BaseModel<Any> =
        sendGiftCardNumber(params)

    @POST("checkout/v1/receipt/email")
    suspend fun sendEmailReceipt(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<Any>

    /**
     * Passes the caller's map to sendEmailReceipt unchanged.
     */
    suspend fun sendEmailReceiptRequest(params: Map<String, Any?>): BaseModel<Any> =
        sendEmailReceipt(params)

    @POST("checkout/v1/receipt/sms")
    suspend fun sendSmsReceipt(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<Any>

    /**
     * Posts to the same path as sendSmsReceipt, but the body is a typed model that the converter
     * serializes instead of a map.
     */
    @POST("checkout/v1/receipt/sms")
    suspend fun sendSmsReceiptRequest(@Body model: PlainOrderSendSmsReceiptModel?): BaseModel<Any>

    /**
     * The operation values go out as one query string, so several values must already be joined by
     * the caller.
     */
    @GET("checkout/v1/dict/recommended")
    suspend fun recommendedListRequest(@Query("operation_values") operationValues: String): BaseModel<BaseListModel<RecommendedDictModel>>

    /**
     * A GET whose order and shop go out as query parameters.
     */
    @GET("checkout/v1/history")
    suspend fun getCheckoutHistory(@Query("order_id") orderId: String, @Query("shop_id") shopId: String): BaseModel<BaseListModel<CheckoutHistoryModel>>

    /**
     * Posts a map body; the response payload is untyped.
     */
    @POST("checkout/v1/pax/capture_failed")
    suspend fun paxCaptureFailedUpload(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<Any>

    /**
     * Posts a map body and returns a PreOfflineCheckout inside the envelope.
     */
    @POST("checkout/v1/offline_pay/pre_checkout")
    suspend fun preOfflineCheckout(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<PreOfflineCheckout>
}
