package com.fensaren.module_table.bar_tab

import androidx.compose.runtime.MutableState
import app.customer.state.CustomerScreenState
import app.register.RegisterFormData
import app.ui.state.LeftPanelState
import app.ui.state.ScreenState
import com.fensaren.data.checkout.model.QueryOfflinePayResultModel
import com.fensaren.data.crm.model.CustomerModel
import com.fensaren.data.order.repository.OrderRepository
import com.fensaren.data.order.model.detail_v4.OrderDetailV4
import com.fensaren.data.pay.pax_si.model.PaxSiPayResponseModel
import com.fensaren.data.user.model.User
import com.fensaren.data.user.model.checkPermission
import com.fensaren.module_checkout.ui.view.screen2.Screen2UiState
import com.fensaren.module_crm.CRMViewModel
import com.fensaren.module_checkout.model.PaymentSuccessDialogTipsModel
import com.fensaren.module_common.ui.bar_tab.model.PreAuthResultDialogDataModel
import com.fensaren.module_table.model.TempDataAfterPreAuthSuccessModel
import java.text.SimpleDateFormat
import java.util.Locale

/*
 * The bar tab page's names for values of the payment models: a PAX SI pre-authorisation result
 * (its transaction ids, card and terminal), the pre-auth result dialog, the payment receipt.
 */

/** The terminal's transaction id (the pre-authorisation's first reference). */
internal val PaxSiPayResponseModel.globalUid: String get() = transactionId.orEmpty()

/** The card host's reference number. */
internal val PaxSiPayResponseModel.hostReferenceNumber: String get() = refNumber.orEmpty()

internal val PaxSiPayResponseModel.cardNo: String get() = cardNumber.orEmpty()

internal val PaxSiPayResponseModel.deviceSn: String get() = sn.orEmpty()

internal val PaxSiPayResponseModel.entryMethod: String get() = entryMode.orEmpty()

internal val PaxSiPayResponseModel.terminalID: String get() = sn.orEmpty()

/** The kind of card terminal (EDC) that made the transaction. */
internal val PaxSiPayResponseModel.edcType: String get() = "pax"

/** When the terminal made the transaction (its yyyyMMddHHmmss timestamp), in epoch millis. */
internal val PaxSiPayResponseModel.transactionTime: Long
    get() = timestamp?.takeIf { it.length >= 14 }?.let {
        try {
            SimpleDateFormat("yyyyMMddHHmmss", Locale.US).parse(it.substring(0, 14))?.time
        } catch (e: java.text.ParseException) {
            null
        }
    } ?: System.currentTimeMillis()

/** The pre-auth result dialog: [status] success, [statusText] its title, [amountText] the amount line. */
internal fun PreAuthResultDialogDataModel(
    status: Boolean,
    statusText: String,
    amountText: String,
    amount: Long?,
    onOpenTabSelected: () -> Unit,
): PreAuthResultDialogDataModel = PreAuthResultDialogDataModel(
    isSuccess = status,
    title = statusText,
    content = amountText,
    amount = amount,
    onConfirmButtonClick = onOpenTabSelected,
)

/** A PAX pre-authorisation's result kept with its amount until the tab is created. */
internal fun TempDataAfterPreAuthSuccessModel(
    paxResultModel: PaxSiPayResponseModel,
    preAuthAmount: Long,
): TempDataAfterPreAuthSuccessModel = TempDataAfterPreAuthSuccessModel(preAuthResult = paxResultModel, amount = preAuthAmount)

/** The receipt of a bar tab pre-authorisation made on the PAX terminal. */
internal fun PaymentSuccessDialogTipsModel(
    amount: Long,
    payMethod: String,
    payChannel: String?,
    terminalInvoiceNumber: String,
    payTime: String,
    transactionNumber: String?,
    isClosed: Boolean,
    checkoutRecordId: String,
    deviceId: String?,
    deviceName: String?,
    externalPaymentId: String?,
    externalPaymentId2: String?,
    externalPaymentId3: String?,
    paymentForm: String,
    currencySymbol: String,
    cardNo: String,
    paySlipViewLink: String,
    authCode: String?,
    edcType: String,
    entryMethod: String,
    orderTimeEpoch: Long,
    tid: String,
    pTotalWithTip: String,
    transactionStatus: String,
): PaymentSuccessDialogTipsModel = PaymentSuccessDialogTipsModel(
    amount = amount,
    payMethod = payMethod,
    payChannel = payChannel.orEmpty(),
    terminalInvoiceNumber = terminalInvoiceNumber,
    payTime = payTime,
    transactionNumber = transactionNumber.orEmpty(),
    isClosed = isClosed,
    checkoutRecordId = checkoutRecordId,
    deviceId = deviceId.orEmpty(),
    deviceName = deviceName.orEmpty(),
    externalPaymentId = externalPaymentId.orEmpty(),
    externalPaymentId2 = externalPaymentId2.orEmpty(),
    externalPaymentId3 = externalPaymentId3,
    paymentForm = paymentForm,
    isBarTabPreAuthTransaction = true,
    currency = currencySymbol,
    authCode = authCode.orEmpty(),
    edcType = edcType,
    entryMethod = entryMethod,
    terminalID = tid,
    tipAmount = pTotalWithTip,
    externalPayStatus = transactionStatus,
    card_number = cardNo,
    orderTime = orderTimeEpoch,
)

/** The customer chosen for the tab. */
internal fun CustomerScreenState.currentCustomer(): MutableState<CustomerModel> = customer

/** The order shown on the customer display's bill-success page. */
internal val Screen2UiState.detail: MutableState<OrderDetailV4?> get() = getOrderDetail()

/** The bill number of the bill-success page. */
internal fun Screen2UiState.orderNo(): MutableState<String> = getBillNo()

/** The bill-success page's countdown (seconds until it closes). */
internal fun Screen2UiState.countdown(): MutableState<Int> = getQuantity()

/** The permission check for a user who may not be known (logged out): no permission then. */
internal fun User?.checkPermission(permission: String): Boolean = this?.checkPermission(permission) == true

/** Looks the customer up by phone or e-mail on the customer display; [onFound] gets them. */
internal fun CRMViewModel.searchCustomer(keyword: String, onFound: (CustomerModel) -> Unit) =
    cdsLogin(keyword, onFound)

/** Signs a customer up from the customer display; [onError] gets the failure and its message id. */
internal fun CRMViewModel.submitPayment(
    formData: RegisterFormData,
    onSuccess: () -> Unit,
    onError: (Throwable, Int) -> Unit,
) = cdsRegister(formData, { onSuccess() }, onError)

/** Why the terminal payment failed (e.g. merchant_cancel). */
internal val QueryOfflinePayResultModel.failedReason: String? get() = reason

internal val RegisterFormData.phoneNumber: String get() = phone_number

/** The shop name shown on the customer display's pages. */
internal fun ScreenState.setName(name: String) = setShopName(name)

internal fun LeftPanelState.setName(name: String) = setShopName(name)

/** The customer display's login input. */
internal fun LeftPanelState.setKeyword(keyword: String) {
    loginInput = keyword
}

internal suspend fun OrderRepository.getOrderDetailV4(orderId: String, shopId: String) =
    getOrderDetailByOrderIdV4(orderId, shopId)

/** Opens a tab named [customerName] (no pre-authorisation). */
internal suspend fun BarTabListViewModel.createBarTab(customerName: String) = openBarTab(customerName)
