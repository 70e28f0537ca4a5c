package com.fensaren.module_order.common.view_model

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import app.calculator.ui.CalculatorController
import app.common.ui.ToastManager
import app.common.util.NumberParser
import app.common.util.ResultValue
import app.common.util.ToastHelper
import com.fensaren.data.shop.constant.DishRequestSourceType
import com.fensaren.export_db.entity.DishModelEntity
import com.fensaren.export_db.entity.ExtraModel
import com.fensaren.export_db.entity.modifierAddOnsList
import com.fensaren.export_db.entity.modifierAddOnsNeedingList
import com.fensaren.export_db.entity.modifierAddOnsOptionList
import com.fensaren.module_common.calculator.model.CalculatorOutputModel
import com.fensaren.module_order.R
import com.fensaren.module_order.common.model.ShopCartModel
import com.fensaren.module_order.common.model.getTempShopCartModel
import com.fensaren.module_order.common.view.CalculatorInputModel
import com.fensaren.data.table.model.GiftCardInfoModel

/*
 * The split parts of OrderBaseViewModel call some of its members, and of the helpers it uses, by
 * other names. These give those names to the real members, so the parts' lines stand as written.
 */

// ---- the cart, grouped by seat ----

fun OrderBaseViewModel.getGroupedCarts(): SnapshotStateMap<String, MutableList<ShopCartModel>> = groupedCarts

val OrderBaseViewModel.cartItemsOld: SnapshotStateList<ShopCartModel> get() = cartItems

fun OrderBaseViewModel.getTotalPrice(cartList: List<ShopCartModel>): Long = cartList.calcTotalPrice(true)

fun OrderBaseViewModel.addDishToCart(selectedDish: DishModelEntity, cartList: List<ShopCartModel>): Long =
    addDishToCart(selectedDish, cartList.toMutableList())

fun OrderBaseViewModel.updateCartItem(cartList: List<ShopCartModel>): Long = updateCartItem(cartList.toMutableList())

fun OrderBaseViewModel.setPendingItem(item: ShopCartModel?) {
    selectedCartItem = item
}

fun OrderBaseViewModel.applyCalculatorValue(inputPrice: Double) = applyCalculatorValue(inputPrice.toLong())

// ---- the add-on lists of a dish, called with the dish as argument ----

fun modifierAddOnsList(dish: DishModelEntity): List<ExtraModel> = dish.modifierAddOnsList()

fun modifierAddOnsOptionList(dish: DishModelEntity): List<ExtraModel> = dish.modifierAddOnsOptionList()

fun modifierAddOnsNeedingList(dish: DishModelEntity): List<ExtraModel> = dish.modifierAddOnsNeedingList()

// ---- extras ----

fun OrderBaseViewModel.getOptionNameMap(): MutableMap<Int, String> = extraOptionNameMap

fun OrderBaseViewModel.getExtraNameMap(): MutableMap<Int, String> = extraNameMap

fun OrderBaseViewModel.getDiscountCode(): MutableState<String> = discountCode

fun OrderBaseViewModel.getExtraOptions() = loadExtraOptions(false)

// ---- dish list loading ----

fun OrderBaseViewModel.loadDishes(dishRequestSourceType: DishRequestSourceType, isShowLoading: Boolean) =
    getDishesInfoList(dishRequestSourceType, isShowLoading)

fun OrderBaseViewModel.refreshDishes() = forceUpdateDishDataFromNet(false)

fun OrderBaseViewModel.searchByKeyword(keyword: String) = searchDish(keyword)


// ---- payment state ----

fun OrderBaseViewModel.getPendingCount(): Int? = startPayment()

fun OrderBaseViewModel.getRemainPreauth(): Int? = startPayment()

fun OrderBaseViewModel.isPayEpochExpired(payEpoch: Int): Boolean = isEpochOpen(payEpoch)

fun OrderBaseViewModel.isPayEpochValid(payEpoch: Int): Boolean = isCurrentPayEpoch(payEpoch)

fun OrderBaseViewModel.checkPayInfo(payEpoch: Int, payInfo: OrderBaseViewModel.OfflinePayInfo): Boolean =
    runIfCurrentEpoch(payEpoch, payInfo)

fun OrderBaseViewModel.runAction(info: OrderBaseViewModel.OfflinePayInfo) = runMerchantCancelPreAuthOfflinePayAndReset(info)

fun OrderBaseViewModel.handleOfflinePayFailure(failedReason: String?): Boolean = isMerchantCancel(failedReason)

fun OrderBaseViewModel.clearRecords() = resetPayState()

fun OrderBaseViewModel.resetPaymentState() = resetPayState()

fun OrderBaseViewModel.setCancelCallback(payInfo: OrderBaseViewModel.OfflinePayInfo?) {
    cancelCallback = payInfo
}

fun OrderBaseViewModel.executeWithRetry(
    paymentRecordId: String,
    remainPreauthBefore: Int,
    onSuccess: (() -> Unit)?,
    onFailure: ((Throwable) -> Unit)?,
) = queryOfflinePayResult(paymentRecordId, remainPreauthBefore, onSuccess, onFailure)

suspend fun OrderBaseViewModel.recordPayment(
    paymentRecordId: String,
    paymentChannel: String,
    actualPaymentChannel: String,
    causeDetail: String,
): Result<Unit> = cancelOfflinePayByChannel(paymentRecordId, paymentChannel, actualPaymentChannel, causeDetail)

fun OrderBaseViewModel.currentBarTabId(): String? = barTabIdFallback

fun OrderBaseViewModel.getRemark(): String? = barTabIdFallback

fun OrderBaseViewModel.getOrdering(): MutableState<Boolean> = ordering

fun OrderBaseViewModel.getSubmitState(): MutableState<Boolean> = submitState

val OrderBaseViewModel.shopCartState get() = getShopCartState()

fun OrderBaseViewModel.bindDeJaVooManager(owner: androidx.lifecycle.LifecycleOwner) = setupDeJaVooManager(owner)

// ---- pre-authorisation, by the names of the paths that start it ----

fun OrderBaseViewModel.openPreAuthDialog(context: Context, barTabId: Long, onSuccess: () -> Unit) =
    servicePreAuthTab(context, barTabId, onSuccess)

fun OrderBaseViewModel.startTimedPayment(context: Context, amount: Long, srcEvent: String, onSuccess: () -> Unit) =
    startPaxPreAuth(context, amount, srcEvent, onSuccess)

fun OrderBaseViewModel.startDelayedPayment(context: Context, action: () -> Unit, amount: Long) =
    startPaxPreAuth(context, amount, "", action)

fun OrderBaseViewModel.startIPosPaysPreAuth(context: Context, amount: Long, onSuccess: () -> Unit) =
    deJaVooPreAuthTab(context, amount, onSuccess)

fun OrderBaseViewModel.placeOrderAndNotify(
    context: Context,
    orderUuid: String,
    orderId: String,
    orderSn: String,
    serviceId: String,
    serviceNumber: String,
    customerUuid: String,
    customerName: String,
    customerPhone: String,
    barTabAmountCents: Long,
    paymentMethodUuid: String,
    cashReceived: String,
    changeAmount: String,
    onSuccess: () -> Unit,
) = startDeJaVooPreAuth(
    context, orderUuid, orderId, orderSn, serviceId, serviceNumber, customerUuid, customerName,
    customerPhone, barTabAmountCents, paymentMethodUuid, cashReceived, changeAmount, onSuccess
)

// ---- loading dialog ----

fun OrderBaseViewModel.showLoadingDialog(text: String) = ToastManager.showMessage(text)

fun OrderBaseViewModel.dismissLoadingDialog() = ToastManager.hide()

// ---- helpers of other classes, under the names the parts use ----

/** The generic failure toast. */
fun ToastHelper.showErrorRes() = showErrorRes(R.string.common_fail)

var CalculatorOutputModel.integer: Boolean
    get() = isInteger
    set(value) {
        isInteger = value
    }

var CalculatorInputModel.firstSelect: Boolean
    get() = isFirstSelect
    set(value) {
        isFirstSelect = value
    }

fun CalculatorController.Companion.calculateValue(model: CalculatorOutputModel): Long = computeNumericValue(model)

/** The amount keyed in (CalculatorController.computeNumericValue), as reached through CalculatorController.helpers. */
fun CalculatorController.Companion.calculateAmount(model: CalculatorOutputModel): Long = computeNumericValue(model)

fun NumberParser.parseNumber(value: String, decimalPlaces: Int): ResultValue =
    parseNumber(value, decimal_places = decimalPlaces)

val OrderBaseViewModel.preAuthList: SnapshotStateList<com.fensaren.data.order.model.detail_v2.PreAuthListItemModel> get() = preAuthItems

fun OrderBaseViewModel.setPendingPayId(barTabId: String?) = setBarTabIdFallback(barTabId)

/** The table QR code switch of the shop's feature settings. */
fun OrderBaseViewModel.setGiftCardSetting(tableQrCode: Boolean) {
    isTableQrCodeEnabled.value = tableQrCode
}


// ---- state read by the pre-auth and payment callbacks ----

val OrderBaseViewModel.preAuthResultDialog: MutableState<com.fensaren.module_common.ui.bar_tab.model.PreAuthResultDialogDataModel?>
    get() = getPreAuthResultDialog()

val OrderBaseViewModel.payingModel get() = paxPayingModel


val OrderBaseViewModel.balanceState: MutableState<Long> get() = getBalanceState()

val OrderBaseViewModel.OfflinePayInfo.paymentRecordId: String get() = getPaymentRecordId()

val OrderBaseViewModel.OfflinePayInfo.paymentChannel: String get() = getPaymentChannel()

val OrderBaseViewModel.OfflinePayInfo.paymentSubChannel: String get() = getPaymentSubChannel()

/** placeOrderAndNotify called on the class with the view model as first argument. */
fun OrderBaseViewModel.Companion.placeOrderAndNotify(
    viewModel: OrderBaseViewModel,
    context: Context,
    orderUuid: String,
    orderId: String,
    orderSn: String,
    serviceId: String,
    serviceNumber: String,
    customerUuid: String,
    customerName: String,
    customerPhone: String,
    barTabAmountCents: Long,
    paymentMethodUuid: String,
    cashReceived: String,
    changeAmount: String,
    onSuccess: () -> Unit,
) = viewModel.placeOrderAndNotify(
    context, orderUuid, orderId, orderSn, serviceId, serviceNumber, customerUuid, customerName,
    customerPhone, barTabAmountCents, paymentMethodUuid, cashReceived, changeAmount, onSuccess
)

/** The number of diners of the order (getTabCount). */

/* Accessor names the split files of OrderBaseViewModel use for the merged members. */

fun OrderBaseViewModel.getBarTabAmount(): MutableState<Long> = barTabAmount

fun OrderBaseViewModel.setPaxPayingModel(model: com.fensaren.data.pay.pax_si.model.PaxEcrPayingModel) {
    paxPayingModel = model
}



val ShopCartModel.tempShopCartModel: ShopCartModel
    get() = getTempShopCartModel()

/* Names of other classes the order screens' payment pieces use. */

/** The PAX terminal's answer under the names the pre-auth flow reads. */
val com.fensaren.data.pay.pax_si.model.PaxSiPayResponseModel.globalUid: String? get() = transactionId
val com.fensaren.data.pay.pax_si.model.PaxSiPayResponseModel.hostReferenceNumber: String? get() = refNumber
val com.fensaren.data.pay.pax_si.model.PaxSiPayResponseModel.cardNo: String? get() = cardNumber
val com.fensaren.data.pay.pax_si.model.PaxSiPayResponseModel.deviceSn: String? get() = sn
val com.fensaren.data.pay.pax_si.model.PaxSiPayResponseModel.terminalID: String? get() = sn
val com.fensaren.data.pay.pax_si.model.PaxSiPayResponseModel.entryMethod: String? get() = entryMode

/** The platform of a PAX SI terminal answer. */
val com.fensaren.data.pay.pax_si.model.PaxSiPayResponseModel.edcType: String get() = "pax_si"

/** Why an offline payment failed. */
val com.fensaren.data.checkout.model.QueryOfflinePayResultModel.failedReason: String? get() = reason

/** Stops the terminal's running request. */
fun app.pax.pay.PaxSiPayManager.cancel() = cancelRequest()

/** The payment method name of a pay channel (PayChannelFormatter.formatPayChannel). */
fun app.payment.PayChannelFormatter.getPayMethodName(payChannel: String, paySubChannel: String?, paymentForm: String?): String =
    formatPayChannel(payChannel, paySubChannel, paymentForm)

/** The dish list's update state ("dish_list_updated" / "dish_list_need_update" / "dish_list_auto_update"). */
internal fun app.websocket.AppWebSocketManager.Companion.dishListUpdated() = dishListStateFlow

/** The bar tab id the pre-auth is for (the paying model keeps it in customerName). */
val com.fensaren.data.pay.pax_si.model.PaxEcrPayingModel.barTabId: String get() = customerName.orEmpty()

/** [money] keyed with [decimalPosition] decimals as minor units (CalculatorPrecision.toAmount). */
fun app.payment.CalculatorPrecision.toScaledLong(money: String, decimalPosition: Int): Long = toAmount(money, decimalPosition)

/** Runs the paying model's success callback with the terminal's answer. */
fun com.fensaren.data.pay.pax_si.model.PaxEcrPayingModel.onSuccess() {
    onSuccess?.invoke(result ?: com.fensaren.data.pay.pax_si.model.PaxSiPayResponseModel())
}
