/*
 * Wraps the checkout backend: bill checkout, offline payment and device change, bill splitting and
 * locking, payment-result query and cancel, tips, staff PIN checks, gift-card, email and SMS
 * sending, payment device lists and recommended amounts. Most methods run one CheckoutApi or
 * GhlPayApi call on Dispatchers.IO and turn the returned BaseModel into a Result. Code 0 gives
 * success, selected codes become specific exceptions, and the rest become CommonApiException.
 * Exceptions thrown by those calls are not caught. paxCaptureFailedUpload and preOfflineCheckout
 * instead return the BaseModel itself: they turn thrown errors into a model, clear the auth
 * session on some 401 answers and log each failure phase. The only stored state is a default
 * device id kept in CacheStore through the Context.
 */
package com.fensaren.data.checkout.repository

import android.content.Context
import api.CheckoutApi
import api.GhlPayApi
import com.blankj.utilcode.util.StringUtils
import com.fensaren.data.checkout.exception.CheckoutSplitResponseDishesErrorException
import com.fensaren.data.checkout.model.BillCheckoutResultModel
import com.fensaren.data.checkout.model.BillListItemModel
import com.fensaren.data.checkout.model.BillSplitResultModel
import com.fensaren.data.checkout.model.CheckoutOfflinePayResultModel
import com.fensaren.data.checkout.model.PayDeviceListItemModel
import com.fensaren.data.checkout.model.QueryOfflinePayResultModel
import com.fensaren.data.online_pay.model.PreCheckoutModel
import com.fensaren.data.order.exception.AlreadyPaidException
import com.fensaren.data.order.exception.FeeDifferenceException
import com.fensaren.data.order.exception.GiftCardErrorException
import com.fensaren.data.order.exception.NotSupportPaymentMethodException
import com.fensaren.data.order.exception.OrderAmountErrorException
import com.fensaren.data.order.exception.OrderStatusAbnormalException
import com.fensaren.data.order.exception.PartialPaymentFailedException
import com.fensaren.data.order.exception.PaymentFailedException
import com.fensaren.data.order.exception.ShiftIsNotOpenException
import com.fensaren.data.order.exception.SmsQuotaErrorException
import com.fensaren.data.order.exception.SmsSendEnableException
import com.fensaren.data.order.exception.SmsSendErrorException
import com.fensaren.data.order.model.detail_v2.PlainOrderSendSmsReceiptModel
import com.fensaren.module_data.R
import com.fensaren.project_common.cache.CacheStore
import com.fensaren.project_common.net.BillChangedException
import com.fensaren.project_common.net.CommonApiException
import com.fensaren.project_common.net.CommonServerException
import http.ApiResponse
import kotlin.math.ceil
import kotlin.math.roundToLong
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.log.LogUtils
import app.payment.PayChannelFormatter
import app.common.util.MoneyFormatter
import app.log.Defaults
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.checkout.model.PreOfflineCheckout
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.AuthManager
import okio.Buffer
import retrofit2.HttpException

/**
 * Keeps no mutable fields of its own. The context is used only for the CacheStore reads and writes
 * of the default device id.
 */
class CheckoutRepository(private val context: Context, internal val checkoutApi: CheckoutApi, internal val ghlPayApi: GhlPayApi) {

    /**
     * getCheckoutApi, getGhlPayApi and the internal api property all hand back the same clients
     * passed to the constructor.
     */
    fun getCheckoutApi(): CheckoutApi = checkoutApi

    fun getGhlPayApi(): GhlPayApi = ghlPayApi

    internal val api: CheckoutApi
        get() = checkoutApi

    // 账单结账
    suspend fun billCheckout(
        params: Map<String, Any?>
    ): Result<BillCheckoutResultModel> {
        // 调用栈标记
        val callStack = LogUtils.buildCallStack()

        // 1. 获取返回结果
        val baseModel = withContext(Dispatchers.IO) {
            // The network call runs on the IO dispatcher. Nothing here catches what it throws, so
            // transport errors reach the caller as exceptions rather than as a failed Result.
            checkoutApi.billCheckoutRequest(params)
        }

        // 2. 接口封装了 BaseModel<BillCheckoutResultModel> 返回
        return if (baseModel.code == 0 && baseModel.data != null) {
            // data is read again with !! because the null check on a property of another type does
            // not smart-cast it. Code 0 with null data skips this branch and ends in the final
            // CommonApiException.
            Result.success(baseModel.data!!)
        } else if (baseModel.code == 12009) {
            // 订单状态异常
            Result.failure(OrderStatusAbnormalException())
        } else if (baseModel.code == 12018) {
            // 分单后部分菜品异常
            Result.failure(CheckoutSplitResponseDishesErrorException(baseModel.data?.error_dishes_items))
        } else if (baseModel.code == 21012 || baseModel.code == 21011) {
            // Codes 21011 and 21012 both carry the server's reason text. Later, 12025 builds
            // FeeDifferenceException from backend_receive_amount, using 0 when data or the amount
            // is missing. -1 becomes CommonServerException, and unlisted codes get a
            // CommonApiException with no message.
            Result.failure(PaymentFailedException(baseModel.reason))
        } else if (baseModel.code == 1014) {
            // 正在交易中，请稍后重试
            Result.failure(PaymentFailedException(StringUtils.getString(R.string.ongoing_transaction_tips)))
        } else if (baseModel.code == 12025) {
            // 当前订单应收金额已更新
            Result.failure(FeeDifferenceException(baseModel.data?.backend_receive_amount ?: 0))
        } else if (baseModel.code == 12011) {
            // 订单金额错误
            Result.failure(OrderAmountErrorException())
        } else if (baseModel.code == 28008) {
            // 提示收银未开班
            Result.failure(ShiftIsNotOpenException())
        } else if (baseModel.code == 12036) {
            // 不能重复支付该账单
            Result.failure(AlreadyPaidException())
        } else if (baseModel.code == 41012) {
            // 礼品卡结账错误
            Result.failure(GiftCardErrorException())
        } else if (baseModel.code == -1) {
            // 服务端错误
            Result.failure(CommonServerException())
        } else {
            // 处理请求失败的情况（code 不为 0 或 data 为 null）
            Result.failure(CommonApiException())
        }
    }

    // 线下支付结账
    suspend fun offlinePayCheckout(
        accountNo: String = "",
        deviceId: String? = null,
        currency: String = MoneyFormatter.currencySymbol,
        amount: Long,
        paymentId: String,
        tipsAmount: Long? = null,
        commissionFeeAmount: Long? = null,
        commissionFeeName: String? = null,
        paymentChannel: String = "",
        paymentMethod: String = "",
        paymentRecordId: String? = null,
        innerCheckoutData: Map<String, Any?> = mapOf(),
        shopId: String,
        isLastCheckout: Boolean,
        edcType: String? = null,
    ): Result<CheckoutOfflinePayResultModel> {
        // paymentId is sent as preCheckoutRecordId and deviceId as edc. Every other argument keeps
        // its own name in the request.
        val callStack = LogUtils.buildCallStack()

        // 1. 获取返回结果
        val baseModel = withContext(Dispatchers.IO) {
            // As in billCheckout, exceptions from this call propagate to the caller uncaught.
            checkoutApi.offlinePayCheckoutRequest(
                amount = amount,
                preCheckoutRecordId = paymentId,
                paymentChannel = paymentChannel,
                currencyCode = currency,
                innerCheckoutData = innerCheckoutData,
                shopId = shopId,
                isLastCheckout = isLastCheckout,
                accountNo = accountNo,
                edc = deviceId,
                paymentMethod = paymentMethod,
                tipsAmount = tipsAmount,
                commissionFeeAmount = commissionFeeAmount,
                commissionFeeName = commissionFeeName,
                edcType = edcType,
                paymentRecordId = paymentRecordId,
            )
        }

        // 2. 接口封装了 BaseModel<CheckoutOfflinePayResultModel> 返回
        return if (baseModel.code == 0 && baseModel.data != null) {
            // Success needs both code 0 and a non-null data object. Code 0 without data falls
            // through to the generic message branch at the end.
            Result.success(baseModel.data!!)
        } else if (baseModel.code == 21010) {
            // 不支持的支付方式
            Result.failure(NotSupportPaymentMethodException())
        } else if (baseModel.code == 21011) {
            // 支付失败
            Result.failure(
                if (baseModel.data?.thirdPartyResponse != null &&
                    baseModel.data?.thirdPartyResponse?.status_code == "1012" &&
                    baseModel.data?.thirdPartyResponse?.host_response_code == "002" &&
                    baseModel.data?.thirdPartyResponse?.host_response_message == "PARTIAL APPROVAL DECLINE"
                ) {
                    // All three host fields must match at once: status 1012, host code 002 and
                    // message PARTIAL APPROVAL DECLINE. If any one differs, or thirdPartyResponse
                    // is null, the failure is reported as PaymentFailedException instead.
                    PartialPaymentFailedException(baseModel.reason)
                } else {
                    // Unlike the 21012 branch, this exception also carries payment_record_id,
                    // which is null when data is missing.
                    PaymentFailedException(
                        baseModel.reason,
                        baseModel.data?.payment_record_id
                    )
                }
            )
        } else if (baseModel.code == 21012) {
            Result.failure(PaymentFailedException(baseModel.reason))
        } else if (baseModel.code == 12009) {
            // 订单状态异常
            Result.failure(OrderStatusAbnormalException())
        } else if (baseModel.code == 12018) {
            // 分单后部分菜品异常
            Result.failure(CheckoutSplitResponseDishesErrorException(baseModel.data?.error_dishes_items))
        } else if (baseModel.code == 28008) {
            // 提示收银未开班
            Result.failure(ShiftIsNotOpenException())
        } else {
            // The message joins msg and reason with one space. For example, msg "Fail" and reason
            // "timeout" give "Fail timeout".
            Result.failure(CommonApiException("${baseModel.msg} ${baseModel.reason}"))
        }
    }

    // 线下支付结账（按预结账信息）
    suspend fun offlinePayCheckout(
        accountNo: String = "",
        deviceId: String? = null,
        currency: String = MoneyFormatter.currencySymbol,
        preCheckoutModel: PreCheckoutModel = PreCheckoutModel(),
        paymentChannel: String = "",
        paymentMethod: String = "",
        shopId: String,
        isLastCheckout: Boolean,
    ): Result<CheckoutOfflinePayResultModel> {
        // Delegates to the full overload. amount becomes 0 when onceAmount is null.
        // innerCheckoutData stays empty, and paymentRecordId and edcType are not forwarded, so
        // they keep their null defaults.
        return offlinePayCheckout(
            accountNo = accountNo,
            deviceId = deviceId,
            currency = currency,
            amount = preCheckoutModel.onceAmount ?: 0L,
            paymentId = preCheckoutModel.preCheckoutRecordId,
            tipsAmount = preCheckoutModel.tipsAmount,
            commissionFeeAmount = preCheckoutModel.commissionFeeAmount,
            commissionFeeName = preCheckoutModel.commissionFeeName,
            paymentChannel = paymentChannel,
            paymentMethod = paymentMethod,
            shopId = shopId,
            isLastCheckout = isLastCheckout,
        )
    }

    // 线下支付更换设备
    suspend fun offlinePayChangeDevice(
        currency: String,
        preCheckoutModel: PreCheckoutModel,
        paymentChannel: String,
        shopId: String,
    ): Result<Any> {
        val callStack = LogUtils.buildCallStack()
        val baseModel = withContext(Dispatchers.IO) {
            // force is fixed at true. This method offers no way to send a non-forced device
            // change.
            checkoutApi.offlinePayChangeDeviceRequest(
                force = true,
                preCheckoutRecordId = preCheckoutModel.preCheckoutRecordId,
                paymentChannel = paymentChannel,
                currencyCode = currency,
                shopId = shopId,
            )
        }
        // Only code 0 counts as success, and the success value is that code typed as Any, so
        // callers learn nothing beyond success.
        return if (baseModel.code == 0) {
            // 请求成功
            Result.success(baseModel.code)
        } else if (baseModel.code == 21013) {
            // 21013 is the only code mapped to PaymentFailedException here. Everything else gets
            // the joined msg and reason text.
            Result.failure(PaymentFailedException(baseModel.reason))
        } else {
            // 处理请求失败的情况（code 不为 0）
            Result.failure(CommonApiException("${baseModel.msg} ${baseModel.reason}"))
        }
    }

    // 拆账
    suspend fun saveSplitBill(
        orderId: String,
        shopId: String,
        editAt: Long,
        billList: List<BillListItemModel>,
    ): Result<BillSplitResultModel?> {
        // The bill list is put into the map as model objects, and the API layer serializes them
        // with the other fields.
        val data = mutableMapOf(
            "order_id" to orderId,  // 订单id
            "shop_id" to shopId,  // 店铺ID
            "edit_at" to editAt,  // 更新时间
            "bill_list" to billList,
        )
        val callStack = LogUtils.buildCallStack()

        // 1. 获取返回结果
        val baseModel = withContext(Dispatchers.IO) {
            // Code 0 succeeds even when data is null, which is why the Result type is nullable.
            // 12038 becomes BillChangedException, and any other code gives a CommonApiException
            // without a message.
            checkoutApi.saveSplitBillRequest(data)
        }

        // 2. 接口封装了 BaseModel<BillSplitResultModel> 返回
        return if (baseModel.code == 0) {
            // 请求成功
            Result.success(baseModel.data)
        } else if (baseModel.code == 12038) {
            // 账单被修改过
            Result.failure(BillChangedException())
        } else {
            // 处理请求失败的情况（code 不为 0）
            Result.failure(CommonApiException())
        }
    }

    // 拆账 保存锁
    suspend fun billCheckoutLock(
        shopId: String,
        billId: String,
        ecrId: String,
        payingInfo: String
    ): Result<Any> {
        val callStack = LogUtils.buildCallStack()

        // 1. 获取返回结果
        val baseModel = withContext(Dispatchers.IO) {
            // Locking needs ecrId and payingInfo, while billCheckoutUnLock below identifies the
            // bill by shopId and billId only.
            checkoutApi.billCheckoutLockRequest(
                shopId = shopId,
                billId = billId,
                ecrId = ecrId,
                payingInfo = payingInfo,
            )
        }

        // Every non-zero code, with no special cases, becomes CommonApiException with msg and
        // reason joined by a space.
        return if (baseModel.code == 0) {
            // 请求成功
            Result.success(baseModel.code)
        } else {
            // 处理请求失败的情况（code 不为 0）
            Result.failure(CommonApiException("${baseModel.msg} ${baseModel.reason}"))
        }
    }

    // 拆账 解锁
    suspend fun billCheckoutUnLock(
        shopId: String,
        billId: String,
    ): Result<Any> {
        val callStack = LogUtils.buildCallStack()

        // 1. 获取返回结果
        val baseModel = withContext(Dispatchers.IO) {
            // Uses the same shopId and billId pair that billCheckoutLock sends.
            checkoutApi.billCheckoutUnLockRequest(
                shopId = shopId,
                billId = billId,
            )
        }

        return if (baseModel.code == 0) {
            // 请求成功
            Result.success(baseModel.code)
        } else {
            // 处理请求失败的情况（code 不为 0）
            Result.failure(CommonApiException("${baseModel.msg} ${baseModel.reason}"))
        }
    }

    // 查询订单支付结果
    suspend fun queryOfflinePayResult(
        paymentRecordId: String,
        shopId: String,
    ): Result<QueryOfflinePayResultModel> {
        val callStack = LogUtils.buildCallStack()

        // 1. 获取返回结果
        val baseModel = withContext(Dispatchers.IO) {
            checkoutApi.queryOfflinePayResultRequest(
                paymentRecordId = paymentRecordId,
                shopId = shopId,
            )
        }

        // 2. 接口封装了 BaseModel<QueryOfflinePayResultModel> 返回
        return if (baseModel.code == 0 && baseModel.data != null) {
            // Success needs code 0 and non-null data.
            Result.success(baseModel.data!!)
        } else {
            // Any failure, including code 0 with no data, returns a CommonApiException without a
            // message, so the server text is dropped.
            Result.failure(CommonApiException())
        }
    }

    // 中断订单支付事务
    suspend fun cancelOfflinePay(
        paymentRecordId: String,
        shopId: String,
        reason: String,
    ): Result<Nothing?> {
        val callStack = LogUtils.buildCallStack()

        // 1. 获取返回结果
        val baseModel = withContext(Dispatchers.IO) {
            // Passes the payment record id, shop id and interruption reason straight through.
            checkoutApi.cancelOfflinePayRequest(
                paymentRecordId = paymentRecordId,  // 支付事务 id
                shopId = shopId,  // 店铺 id
                reason = reason,  // 中断原因
            )
        }

        // Unlike the other Result-returning methods here, failures go through ApiErrorFactory.
        // Code 21021 therefore yields OfflinePayCancelRejectedChannelTxSucceededException, and the
        // caller can tell it apart from other errors.
        return if (baseModel.code == 0) {
            // Result<Nothing?> can only hold null on success.
            Result.success(null)
        } else {
            // 处理请求失败的情况（code 不为 0）
            Result.failure(ApiErrorFactory.createThrowable(baseModel.code, baseModel.msg))
        }
    }

    // 更新订单小费
    suspend fun orderTipsUpdate(
        amount: Long,
        checkoutRecordId: String,
        paymentMethod: String, // 支付方式
        shopId: String,
        transactionId: String,
    ): Result<Any> {
        val callStack = LogUtils.buildCallStack()
        val baseModel = withContext(Dispatchers.IO) {
            // checkoutRecordId and transactionId together identify the record whose tip amount is
            // updated.
            checkoutApi.orderTipsUpdateRequest(
                amount = amount,
                checkoutRecordId = checkoutRecordId,
                paymentMethod = paymentMethod,
                shopId = shopId,
                transactionId = transactionId,
            )
        }
        // Only code 0 is success. Other codes produce the joined msg and reason text.
        return if (baseModel.code == 0) {
            // 请求成功
            Result.success(baseModel.code)
        } else {
            // 处理请求失败的情况（code 不为 0）
            Result.failure(CommonApiException("${baseModel.msg} ${baseModel.reason}"))
        }
    }

    // 录入订单小费
    suspend fun orderTipsEnterWithTransaction(
        amount: Long,
        transactionId: String,
        shopId: String,
    ): Result<Any> {
        val callStack = LogUtils.buildCallStack()
        val baseModel = withContext(Dispatchers.IO) {
            // The API takes snake_case parameter names. Here the tip amount and transaction id are
            // sent without a checkout record or payment method, unlike orderTipsUpdate.
            checkoutApi.orderTipsEnterRequest(
                tips_amount = amount,
                transaction_id = transactionId,
                shop_id = shopId,
            )
        }
        return if (baseModel.code == 0) {
            // 请求成功
            Result.success(baseModel.code)
        } else {
            // 处理请求失败的情况（code 不为 0）
            Result.failure(CommonApiException("${baseModel.msg} ${baseModel.reason}"))
        }
    }

    // 【店员PIN码授权验证】
    suspend fun checkPinPermission(
        permissionCodes: Array<String>,  // 权限码
        pinCode: String,  // PIN码
        shopId: String,  // 门店ID
    ): Result<Nothing?> {
        // The permission code array is placed in the map as is, next to the PIN and shop id.
        val data = mutableMapOf(
            "permission_codes" to permissionCodes,
            "pin_code" to pinCode,
            "shop_id" to shopId,
        )
        val callStack = LogUtils.buildCallStack()

        // 1. 获取返回结果
        val baseModel = withContext(Dispatchers.IO) {
            checkoutApi.checkPinPermissionRequest(data)
        }

        // 29002 is replaced by the local insufficient-permission string, and every other failure
        // shows the server's msg.
        return when (baseModel.code) {
            0 -> {
                Result.success(null)
            }
            29002 -> {
                Result.failure(CommonApiException(StringUtils.getString(R.string.prmission_insufficient_tips)))
            }
            else -> {
                Result.failure(CommonApiException(baseModel.msg))
            }
        }
    }

    // GHL万里通 设备列表查询
    suspend fun getGhlWanPayDeviceList(
        shopId: String,
        platform: String,
        method: String,
    ): Result<List<PayDeviceListItemModel>> {
        val callStack = LogUtils.buildCallStack()
        val baseModel = withContext(Dispatchers.IO) {
            // Queries GhlPayApi rather than CheckoutApi. The platform and method arguments are
            // sent as paymentPlatform and paymentChannel.
            ghlPayApi.ghlWanPayDeviceListRequest(
                shopId = shopId,
                paymentPlatform = platform,
                paymentChannel = method,
            )
        }
        // Success needs code 0 and at least one device. A missing or empty device_list counts as
        // failure even when the code is 0.
        return if (baseModel.code == 0 && !baseModel.data?.device_list.isNullOrEmpty()) {
            Result.success(baseModel.data!!.device_list!!.map {
                // Every item gets the response-level is_need_cancel flag. The device name is kept
                // only when platform is in PayChannelFormatter.supportedPlatforms() or is
                // "stripe", "adyen" or "sunbay". For example, "adyen" keeps the name, while any
                // unlisted platform gets an empty name.
                PayDeviceListItemModel(
                    it.device_id,
                    baseModel.data!!.is_need_cancel,
                    if (platform in PayChannelFormatter.supportedPlatforms()
                            || platform == "stripe"
                            || platform == "adyen"
                            || platform == "sunbay"
                    ) {
                        it.name
                    } else {
                        ""
                    },
                )
            })
        } else {
            Result.failure(CommonApiException())
        }
    }

    // 保存默认支付ghl万里通读卡设备
    suspend fun saveDefaultPayWanDevice(deviceId: String) {
        // saveDefaultPayWanDevice and getDefaultPayWanDevice share this CacheStore key, and each
        // save overwrites the previous id.
        CacheStore.putString(context, "key_ghl_default_pay_wan_device", deviceId)
    }

    // 获取默认支付ghl万里通读卡设备
    suspend fun getDefaultPayWanDevice(): String {
        // Returns an empty string when no device has been saved.
        return CacheStore.getString(context, "key_ghl_default_pay_wan_device", "")
    }

    // 礼品卡号码发送 / 优惠券码发送
    suspend fun sendGiftCardNumber(
        amount: Long,
        cardNumber: String,
        currency: String,
        orderId: String,
        sendNumber: String,
        shopId: String,
    ): Result<Nothing?> {
        // The number that receives the card or coupon code is sent as send_number, next to the
        // amount and currency.
        val data = mutableMapOf(
            "amount" to amount,  // 金额
            "card_number" to cardNumber,  // 卡号
            "currency" to currency,  // 货币
            "order_id" to orderId,  // 订单id
            "send_number" to sendNumber,  // 电话号码
            "shop_id" to shopId,  // 门店id
        )
        val callStack = LogUtils.buildCallStack()

        // 1. 获取返回结果
        val baseModel = withContext(Dispatchers.IO) {
            checkoutApi.sendGiftCardNumberRequest(data)
        }

        // 28023 and 32001 map to the SMS exceptions. Unlike sendSmsReceipt, 32002 is not special
        // here and falls through to CommonApiException with the server msg.
        return when (baseModel.code) {
            0 -> {
                Result.success(null)
            }
            28023 -> {
                Result.failure(SmsSendEnableException())
            }
            32001 -> {
                Result.failure(SmsSendErrorException())
            }
            else -> {
                Result.failure(CommonApiException(baseModel.msg))
            }
        }
    }

    // 邮箱小票
    /** [sendEmailReceipt] with the receipt model's names: [customer], [invoiceNumber] (extend id), [type] (paper type). */
    @JvmName("sendEmailReceiptFor")
    suspend fun sendEmailReceipt(
        email: String,
        customer: String?,
        orderId: String,
        shopId: String,
        invoiceNumber: String?,
        type: String?,
    ): Result<Nothing?> = sendEmailReceipt(email, orderId, shopId, customerName = customer, extendId = invoiceNumber, paperType = type)

    /**
     * Both overloads take six strings, so their JVM signatures would clash. The JvmName on the
     * overload above keeps them apart, and that overload forwards customer, invoiceNumber and type
     * as customerName, extendId and paperType.
     */
    suspend fun sendEmailReceipt(
        email: String,
        orderId: String,
        shopId: String,
        customerName: String?,
        extendId: String?,
        paperType: String?,
    ): Result<Nothing?> {
        // Optional keys are added only when they have a value. customer_name and extend_id are
        // skipped when null or empty, but paper_type is skipped only when null, so an empty paper
        // type is still sent.
        val data = mutableMapOf<String, Any?>()
        data["email"] = email  // 邮箱地址
        data["order_id"] = orderId  // 订单id
        data["shop_id"] = shopId  // 门店id
        if (!customerName.isNullOrEmpty()) data["customer_name"] = customerName  // 客户名称
        if (!extendId.isNullOrEmpty()) data["extend_id"] = extendId  // 扩展ID
        if (paperType != null) data["paper_type"] = paperType  // 纸张类型
        val callStack = LogUtils.buildCallStack()

        // 1. 获取返回结果
        val baseModel = withContext(Dispatchers.IO) {
            checkoutApi.sendEmailReceiptRequest(data)
        }

        // Only code 0 is success. Any other code carries the server msg.
        return when (baseModel.code) {
            0 -> {
                Result.success(null)
            }
            else -> {
                Result.failure(CommonApiException(baseModel.msg))
            }
        }
    }

    // 发送短信小票
    suspend fun sendSmsReceipt(model: PlainOrderSendSmsReceiptModel?): Result<Nothing?> {
        val callStack = LogUtils.buildCallStack()

        // 1. 获取返回结果
        val baseModel = withContext(Dispatchers.IO) {
            // The model may be null and is passed to the API unchanged.
            checkoutApi.sendSmsReceiptRequest(model)
        }

        // Same mapping as sendGiftCardNumber, plus 32002 for SmsQuotaErrorException.
        return when (baseModel.code) {
            0 -> {
                Result.success(null)
            }
            28023 -> {
                Result.failure(SmsSendEnableException())
            }
            32001 -> {
                Result.failure(SmsSendErrorException())
            }
            32002 -> {
                Result.failure(SmsQuotaErrorException())
            }
            else -> {
                Result.failure(CommonApiException(baseModel.msg))
            }
        }
    }

    /**
     * 查询推荐金额列表
     * 获取Dict字典
     */
    suspend fun getRecommendedList(operationValues: String, payableValue: Long): List<String> {
        // Builds quick-pick amount strings for the payable amount from the first dictionary item's
        // dictValues. Any non-zero code or missing data returns an empty list instead of throwing.
        val callStack = LogUtils.buildCallStack()

        // 1. 获取返回结果
        val baseModel = withContext(Dispatchers.IO) {
            checkoutApi.recommendedListRequest(operationValues)
        }
        // 默认数组
        val defaultArr = mutableListOf<String>()
        // 不能返回null值在这里
        val dictValues = if (baseModel.code == 0) baseModel.data?.items?.getOrNull(0)?.dictValues else null
        // There are two modes. With exactly four dict values, their desc strings are used
        // directly. Any other count is read as settings and used to compute four evenly spaced
        // amounts.
        return if (dictValues != null) {
            var numDictCount = 0L
            var numSpanBase = 0
            if (dictValues.size != 4) {
                for (item in dictValues) {
                    // The remark of the entry whose desc is "precision" sets the base step, and
                    // the one whose desc is "span" sets the gap. If several entries share a desc,
                    // the last one wins, and a missing entry leaves 0.
                    if (item.desc == "precision") numDictCount = item.remark?.toLong() ?: 0
                    if (item.desc == "span") numSpanBase = item.remark?.toInt() ?: 0
                }
                var num = numDictCount
                if (numDictCount != 0L) {
                    // The payable amount is divided by precision and then by 100, rounded up. For
                    // example, payable 2350 with precision 10 gives 2350/10/100 = 2.35, which
                    // rounds up to 3, so num = 30.
                    val multiple = ceil(payableValue.toDouble() / numDictCount / 100).roundToLong()
                    // A payable of 0 or less gives a multiple of 0 or less, so num stays at
                    // precision. For example, payable 0 with precision 10 keeps num = 10.
                    if (multiple > 0) {
                        // 按比例增加
                        num = numDictCount * multiple
                    }
                }
                // Always adds four values, num plus span times 0 to 3. For example, num 30 and
                // span 5 give 30, 35, 40 and 45. With precision missing or 0, the values are 0,
                // span, 2×span and 3×span.
                for (i in 0..<4) {
                    defaultArr.add((num + numSpanBase * i).toString())
                }
                defaultArr
            } else {
                for (item in dictValues) {
                    // In this mode the desc field, not remark, is the displayed value.
                    defaultArr.add(item.desc)
                }
                defaultArr
            }
        } else {
            defaultArr
        }
    }


    /**
     * Unlike the Result-based methods, errors come back as a BaseModel rather than as an
     * exception. Log phase 0 covers no network, phase 1 covers a thrown error, and phase 2 covers
     * a non-zero code in a normal response.
     */
    suspend fun paxCaptureFailedUpload(stackTrace: String,params: Map<String, Any>): BaseModel<Any>{
        try {
            when {
                NetworkUtils.isConnected() -> {
                    // The API's own BaseModel becomes the value of the try expression and flows
                    // into the let block below.
                    checkoutApi.paxCaptureFailedUpload(params)
                }
                else -> {
                    LogUtils.l(
                        "apiError",
                        mapOf(
                            "phase" to 0,
                            "msg" to "Network disconnect",
                            "stackTrace" to stackTrace
                        ),
                        reportCrash = true,
                    )
                    // The offline case throws inside the try on purpose, so it goes through the
                    // same catch and conversion as a real HTTP failure.
                    throw HttpException(ApiResponse.error<Any>(-1, null))
                }
            }
        } catch (e: Throwable) {
            var tid: String? = null
            var httpMsg: String? = null
            if (e is HttpException) {
                // A 401 clears the session only in two cases: no session exists, or the failed
                // request's bearer token equals the current access token. A 401 received during a
                // PIN login, or one from a request sent with an older token, is only logged.
                if (e.code() == 401) {
                    if (AuthManager.hasSession()) {
                        if (AuthManager.isPinLoginInProgress) {
                            LogUtils.l(
                                "Exception",
                                mapOf(
                                    "msg" to "PIN登录进行中收到旧请求的401，已忽略",
                                    "stackTrack" to stackTrace
                                )
                            )
                        } else {
                            val originSession =
                                e.response()?.raw()?.request?.header("Authorization")
                                    ?.removePrefix("Bearer ")
                            if (originSession != AuthManager.getAccessToken()) {
                                LogUtils.l(
                                    "Exception",
                                    mapOf(
                                        "msg" to "宽限期内收到旧请求的401，已忽略",
                                        "stackTrack" to stackTrace
                                    )
                                )
                            } else {
                                AuthManager.clearSession()
                            }
                        }
                    } else {
                        AuthManager.clearSession()
                    }
                }
                // The x-tid response header is used as the log's xid. When the header is absent, a
                // generated id is used instead.
                tid = e.response()?.headers()?.get("x-tid")
                // 读取错误响应body（如果有的话）
                e.response()?.errorBody()?.source()?.use { source ->
                    val buffer = Buffer()
                    val maxBytes: Long = 8 * 1024
                    // With no error body the length defaults to 0, but the source block does not
                    // run then anyway.
                    val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                    // 长度未知（-1）时最多读取 maxBytes
                    val limit = if (contentLength < 0) maxBytes else minOf(maxBytes, contentLength)
                    // Reads at most 8 KiB. An unknown length (-1) reads up to 8192 bytes, 300
                    // reads 300, and 20000 is capped at 8192. A single read call may deliver fewer
                    // bytes than the limit.
                    source.read(buffer, limit)
                    httpMsg = buffer.readUtf8()
                }
            }
            val ex = ApiException.fromThrowable(e)
            // ApiException converts the throwable into a BaseModel of the method's type, and that
            // model is what the caller receives.
            val response = ex.toResponse<Any>()
            LogUtils.l(
                "apiError",
                mapOf(
                    "phase" to 1,
                    "exception" to e::class.java.simpleName,
                    "e.code" to if (e is HttpException) e.code() else "",
                    "code" to response.code,
                    "msg" to response.msg,
                    "httpMsg" to httpMsg,
                    "type" to ex.type.name,
                    "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                    "xid" to (tid ?: Defaults.DefaultXid.generate()),
                    "stackTrace" to stackTrace
                ),
                reportCrash = true,
            )
            // This return leaves the whole function, so the let block below only sees models
            // returned without an exception.
            return response
        }.let { result ->
            if (result.code != 0) {
                // Phase 2 logs the server's code, msg, reason and data, using the model's xid or a
                // generated one.
                LogUtils.l(
                    "apiError",
                    mapOf(
                        "phase" to 2,
                        "code" to result.code,
                        "msg" to result.msg,
                        "reason" to result.reason,
                        "data" to result.data,
                        "xid" to (result.xid ?: Defaults.DefaultXid.generate()),
                        "stackTrace" to stackTrace
                    ),
                    reportCrash = true
                )
            }
            return result
        }
    }

    /**
     * Follows the same steps as paxCaptureFailedUpload, but the model is typed to
     * PreOfflineCheckout, so the conversion at toResponse builds that type.
     */
    suspend fun preOfflineCheckout(stackTrace: String,params: Map<String, Any>): BaseModel<PreOfflineCheckout>{
        try {
            when {
                NetworkUtils.isConnected() -> {
                    // A successful call's model, whatever its code, goes to the let block for the
                    // phase 2 check.
                    checkoutApi.preOfflineCheckout(params)
                }
                else -> {
                    LogUtils.l(
                        "apiError",
                        mapOf(
                            "phase" to 0,
                            "msg" to "Network disconnect",
                            "stackTrace" to stackTrace
                        ),
                        reportCrash = true,
                    )
                    // Throwing here routes the offline case into the catch below, which logs phase
                    // 1 and converts it.
                    throw HttpException(ApiResponse.error<Any>(-1, null))
                }
            }
        } catch (e: Throwable) {
            var tid: String? = null
            var httpMsg: String? = null
            if (e is HttpException) {
                // The rule matches paxCaptureFailedUpload: clear the session only without a
                // session or when the bearer token of the 401 request is the current one.
                if (e.code() == 401) {
                    if (AuthManager.hasSession()) {
                        if (AuthManager.isPinLoginInProgress) {
                            LogUtils.l(
                                "Exception",
                                mapOf("msg" to "PIN登录进行中收到旧请求的401，已忽略", "stackTrack" to stackTrace))
                        } else {
                            val originSession =
                                e.response()?.raw()?.request?.header("Authorization")
                                    ?.removePrefix("Bearer ")
                            // The removePrefix("Bearer ") call turns the header into a bare token
                            // so it can be compared with AuthManager.getAccessToken().
                            if (originSession != AuthManager.getAccessToken()) {
                                LogUtils.l(
                                    "Exception",
                                    mapOf("msg" to "宽限期内收到旧请求的401，已忽略", "stackTrack" to stackTrace)
                                )
                            } else {
                                AuthManager.clearSession()
                            }
                        }
                    } else {
                        AuthManager.clearSession()
                    }
                }
                // When the x-tid header is missing, the phase 1 log falls back to a generated xid.
                tid = e.response()?.headers()?.get("x-tid")
                // 读取错误响应body（如果有的话）
                e.response()?.errorBody()?.source()?.use { source ->
                    val buffer = Buffer()
                    val maxBytes: Long = 8 * 1024
                    // The same 8 KiB cap applies, with an unknown length of -1 mapped to the full
                    // 8192 bytes.
                    val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                    // 长度未知（-1）时最多读取 maxBytes
                    val limit = if (contentLength < 0) maxBytes else minOf(maxBytes, contentLength)
                    source.read(buffer, limit)
                    httpMsg = buffer.readUtf8()
                }
            }
            val ex = ApiException.fromThrowable(e)
            // The converted model replaces the exception, so callers check its code rather than
            // catching.
            val response = ex.toResponse<PreOfflineCheckout>()
            LogUtils.l(
                "apiError",
                mapOf(
                    "phase" to 1,
                    "exception" to e::class.java.simpleName,
                    "e.code" to if (e is HttpException) e.code() else "",
                    "code" to response.code,
                    "msg" to response.msg,
                    "httpMsg" to httpMsg,
                    "type" to ex.type.name,
                    "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                    "xid" to (tid ?: Defaults.DefaultXid.generate()),
                    "stackTrace" to stackTrace
                ),
                reportCrash = true,
            )
            // This return leaves the function, so the let block below runs only for models the API
            // returned without an exception.
            return response
        }.let { result ->
            if (result.code != 0) {
                LogUtils.l(
                    "apiError",
                    mapOf(
                        "phase" to 2,
                        "code" to result.code,
                        "msg" to result.msg,
                        "reason" to result.reason,
                        "data" to result.data,
                        "xid" to (result.xid ?: Defaults.DefaultXid.generate()),
                        "stackTrace" to stackTrace
                    ),
                    reportCrash = true
                )
            }
            // A model with code 0 passes through unlogged, and non-zero codes are returned after
            // the phase 2 log.
            return result
        }
    }
}
