package com.fensaren.module_checkout.view_model

import android.content.Context
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.lifecycle.viewModelScope
import com.fensaren.base.base.BaseViewModel
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.toMutableStateList
import app.common.util.MoneyFormatter
import app.common.util.ShopUtil
import app.common.util.ToastHelper
import app.customer.state.CustomerListState
import app.customer.state.CustomerScreenState
import app.payment.RoundDownCalculator
import app.util.FlavorUtil
import app.common.util.StringResUtils
import com.fensaren.data.bar_tab.repository.BarTabRepository
import com.fensaren.data.cash_box.repository.CashBoxRepository
import com.fensaren.data.cds.model.CDSModel
import com.fensaren.data.change_schedule.repository.ChangeScheduleRepository
import com.fensaren.data.checkout.model.CheckoutOrderDetailModel
import com.fensaren.data.checkout.repository.CheckoutRepository
import com.fensaren.data.crm.model.GiftCardDetailModel
import com.fensaren.data.crm.model.PointsActivityModel
import com.fensaren.data.crm.repository.CRMRepository
import com.fensaren.data.online_pay.repository.OnlinePayRepository
import com.fensaren.data.order.model.detail_v2.OrderDetailModel
import com.fensaren.data.order.model.detail_v2.OrderSendSmsReceiptModel
import com.fensaren.data.order.model.detail_v2.toPlain
import com.fensaren.data.order.repository.CloudPrinterRepository
import com.fensaren.data.order.repository.OrderRepository
import com.fensaren.data.pay.pax_si.model.PaxEcrPayingModel
import com.fensaren.data.printer.repository.PrinterRepository
import com.fensaren.data.shop.model.ShopOperateSettingModel
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.user.model.User
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.module_checkout.R
import com.fensaren.module_checkout.model.BillOperationPage
import com.fensaren.module_checkout.model.CheckoutConfirmModel
import com.fensaren.module_checkout.model.PaymentSelectModel
import com.fensaren.module_checkout.model.PaymentSuccessDialogTipsModel
import com.fensaren.module_checkout.model.SplitOrderPayableListItemModel
import com.fensaren.module_checkout.model.UnpaidDishesModel
import com.fensaren.module_checkout.model.getGratuity
import com.fensaren.module_checkout.model.getDishTax
import com.fensaren.module_checkout.model.getDiscountPrice
import com.fensaren.module_checkout.model.getOrderDiscountInfo
import com.fensaren.module_checkout.model.getPackageFeeByPriceType
import com.fensaren.module_checkout.model.getSelectUserCouponPrice
import com.fensaren.module_checkout.model.getServiceFee
import com.fensaren.module_checkout.model.getTemporaryChargeFee
import com.fensaren.module_checkout.model.getToPayPrice
import com.fensaren.module_checkout.model.getUnpaidAdditionalCostList
import com.fensaren.module_checkout.model.hasDualPrice
import com.fensaren.module_checkout.ui.view.screen2.Screen2State
import com.fensaren.module_printer.printer.repository.PrintRepository
import fee.FeeCalculator
import android.content.Intent
import app.debug.DebugFlags
import com.fensaren.data.checkout.model.BillExemptFeeModel
import com.fensaren.data.checkout.model.ExemptFeeType
import com.fensaren.data.checkout.model.PayDeviceListItemModel
import com.fensaren.data.checkout.model.PaymentInfoModel
import com.fensaren.data.crm.model.InvoiceRequestModel
import com.fensaren.data.crm.model.UserCouponListModel
import com.fensaren.data.online_pay.model.PreCheckoutModel
import com.fensaren.data.order.model.detail_v2.DishesItem
import com.fensaren.data.order.model.detail_v2.PayRecord
import com.fensaren.data.pay.dejavoo.manager.DeJaVooManager
import com.fensaren.data.pay.pax_si.model.PaxSiPayResponseModel
import com.fensaren.data.shop.model.DiscountReason
import com.fensaren.data.shop.model.QRCodeChannelModel
import com.fensaren.data.shop.model.SpecialDiscountSettingModel
import com.fensaren.module_checkout.model.clearTaxExempt
import com.fensaren.module_checkout.model.clearTemporaryChargeFee
import com.fensaren.module_checkout.model.resetCoupon
import com.fensaren.module_checkout.model.resetTips
import com.fensaren.module_common.ui.bar_tab.model.PreAuthResultDialogDataModel
import com.fensaren.module_common.model.LoadState
import com.fensaren.data.crm.model.CustomerModel
import app.payment.CalculatorPrecision
import com.fensaren.data.checkout.fee.model.CalcDiscountAmountResult
import com.fensaren.data.checkout.fee.model.CurrencySetting
import com.fensaren.data.checkout.model.AdditionalChargeModel
import com.fensaren.data.checkout.model.BillListItemModel
import com.fensaren.data.checkout.model.SaveBillDishesItemModel
import com.fensaren.data.checkout.model.ShareQuantity
import com.fensaren.module_checkout.model.calcSubtotal
import com.fensaren.module_checkout.model.deleteOrderDiscount
import com.fensaren.module_checkout.model.getTipsAmount
import com.fensaren.module_checkout.model.groupBy
import com.fensaren.module_checkout.model.hasSpecialDiscount
import com.fensaren.module_common.calculator.model.CalculatorOutputModel
import com.fensaren.data.user.model.checkPermission
import decimal.DecimalMath
import android.app.Activity
import androidx.lifecycle.MutableLiveData
import app.calculator.ui.CalculatorController
import app.pax.pay.AdyPaxSiPayManager
import app.util.DateFormatter
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.Utils
import com.fensaren.data.checkout.model.isFullyPaid
import com.fensaren.data.online_pay.model.OnlinePayRecordModel
import com.fensaren.data.order.exception.PaymentFailedException
import app.pax.pay.PaxSiPayManager
import com.fensaren.data.pay.pax_si.exception.AdyPaxException
import com.fensaren.data.pay.pax_si.exception.PaxException
import com.fensaren.data.pay.pax_si.model.PaxEcrPayErrorModel
import com.fensaren.module_checkout.model.getCommissionFeeCheckoutParams
import com.fensaren.module_checkout.model.getPayable
import com.fensaren.module_checkout.model.getPayingInfoModel
import com.fensaren.module_checkout.model.getPaymentName
import com.fensaren.module_checkout.model.getRoundDownPrice
import com.fensaren.module_checkout.model.getTaxExemptList
import com.fensaren.module_checkout.model.getTemporaryChargeList
import com.fensaren.module_checkout.model.transformFeeSaveInfoModel
import com.fensaren.module_checkout.ui.view.screen2.Screen2PageKeys
import com.fensaren.project_common.net.CommonApiException
import status.PayStatus
import app.printer.helper.PrinterHelper
import com.fensaren.data.order.model.detail_v2.ext.barTabIsUsePreAuthNow
import kotlinx.coroutines.flow.MutableStateFlow
import com.fensaren.data.order.model.detail_v2.ext.barTabPreAuthPaying
import com.fensaren.module_checkout.model.deepCopy
import com.fensaren.data.bar_tab.model.BarTabSettingModel
import com.fensaren.data.checkout.model.BillCheckoutResultModel
import com.fensaren.data.pay.pax_si.model.isNotEmpty
import com.fensaren.data.shop.model.PayChannelListModel
import com.fensaren.data.shop.model.PayChannelSubChargeModel
import com.fensaren.data.shop.model.PaymentConfigurationModel
import com.fensaren.data.shop.model.PaymentTerminalConfigModel
import com.fensaren.data.shop.model.getDualPriceType
import com.fensaren.data.user.model.permissionCashCheckout
import com.fensaren.module_checkout.model.BillOrderModel
import com.fensaren.module_checkout.model.PaymentModel
import com.fensaren.module_checkout.model.refund_not_support_list
import component.BillHelper
import component.CheckoutHelper
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch
import app.log.LogUtils
import util.orFalse

class BillViewModel(
    val userRepository: UserRepository,
    val shopRepository: ShopRepository,
    val cashBoxRepository: CashBoxRepository,
    val checkoutRepository: CheckoutRepository,
    val changeScheduleRepository: ChangeScheduleRepository,
    val printRepository: PrintRepository,
    val printerRepository: PrinterRepository,
    val orderRepository: OrderRepository,
    val crmRepository: CRMRepository,
    val onlinePayRepository: OnlinePayRepository,
    val cloudPrinterRepository: CloudPrinterRepository,
    val barTabRepository: BarTabRepository,
) : BaseViewModel() {

    // ---------------------------------------------------------------------------------------
    // State of the checkout page. The page shows the bills of one order (several when the order
    // is split), the payment methods of the shop, and the bill being paid (currentBillOrder).
    // ---------------------------------------------------------------------------------------

    /** The order being checked out. */
    var orderId: String = ""

    /** How the page was opened (a whole order or a seat of it). */
    var pageType: CheckoutPageType = CheckoutPageType.NORMAL

    /** The signed-in user (staff) taking the payment. */
    var user: User? = null

    val currentUser: User?
        get() = user

    val orderDetailState: MutableState<OrderDetailModel?> = mutableStateOf(null)

    val orderDetail: OrderDetailModel?
        get() = orderDetailState.value

    /** The order as the checkout detail endpoint returns it (bills, fares, payments). */
    var checkoutOrderDetail: CheckoutOrderDetailModel? = null

    /** Every bill of the order, in bill index order. */
    val billOrderList: SnapshotStateList<BillOrderModel> = mutableStateListOf()

    /** Index in billOrderList of the bill being paid. */
    val selectedBillIndex: MutableState<Int> = mutableStateOf(0)

    /** The bill being paid, null while nothing is loaded. */
    val currentBillOrder: BillOrderModel?
        get() = billOrderList.getOrNull(selectedBillIndex.value)

    private val emptyBillOrder = BillOrderModel(dishList = mutableStateListOf(), isPaid = true, status = "paid")

    /** The bill being paid, or an empty placeholder while nothing is loaded. */
    val billOrderModel: BillOrderModel
        get() = currentBillOrder ?: emptyBillOrder

    /** Which panel the operation area shows (the bill list or the checkout of one bill). */
    val billOperationPage: MutableState<BillOperationPage> = mutableStateOf(BillOperationPage.none)

    /** Payment methods offered (balance first, then the shop's open channels). */
    val paymentList: SnapshotStateList<PaymentModel> = mutableStateListOf()

    /** Payment methods a refund can go back to. */
    val refundPaymentList: SnapshotStateList<PaymentModel> = mutableStateListOf()

    val specialDiscountSettingList: SnapshotStateList<SpecialDiscountSettingModel> = mutableStateListOf()

    val qrCodeChannelList: SnapshotStateList<QRCodeChannelModel> = mutableStateListOf()

    val hasOpenQrCodeChannel: MutableState<Boolean> = mutableStateOf(false)

    val paymentConfiguration: MutableState<PaymentConfigurationModel?> = mutableStateOf(null)

    /** Index in paymentList of the selected payment method, -1 for none. */
    val selectedPaymentIndex: MutableState<Int> = mutableStateOf(-1)

    /** The selected payment method with the amount keyed in for it. */
    val selectedPayment: MutableState<PaymentSelectModel?> = mutableStateOf(null)

    /** The terminal payment in progress (empty when none). */
    var paxEcrPayingModel: PaxEcrPayingModel = PaxEcrPayingModel()

    var barTabSetting: BarTabSettingModel? = null

    var shopOperateSettingModel: ShopOperateSettingModel? = null

    /** The member (CRM customer) attached to the bill; ready when points may be used. */
    val customerState: CustomerScreenState = CustomerScreenState()

    val giftCardDetail: MutableState<GiftCardDetailModel?> = mutableStateOf(null)

    val giftCardDetailList: MutableState<List<GiftCardDetailModel>> = mutableStateOf(emptyList())

    /** Staff the order is attributed to when it differs from the order's own employee. */
    var ownerId: String? = null

    /** Whether the attribution still has to be chosen by the cashier. */
    val attributionPending: MutableState<Boolean> = mutableStateOf(false)

    /** Amount (minor units) of the payment being confirmed. */
    var paidAmount: Long = 0L

    /** Amount already taken as deposit (pre-auth) on the order. */
    var depositAmount: Long = 0L

    /** Cash rounding rule of the shop; null when cash is not rounded. */
    val roundingSetting: MutableState<RoundDownCalculator.Setting?> = mutableStateOf(null)

    val feeCalculator: FeeCalculator = FeeCalculator()

    var pointsActivity: PointsActivityModel? = null

    /** Text of the payments already made on the bill ("Paid: ..."). */
    val paidSummary: MutableState<String> = mutableStateOf("")

    // Receipts by SMS and e-mail
    var smsReceiptInfo: OrderSendSmsReceiptModel = OrderSendSmsReceiptModel()
    val smsSuccessState: MutableState<Boolean> = mutableStateOf(false)
    val smsErrorState: MutableState<Boolean> = mutableStateOf(false)
    var emailReceiptInfo: OrderSendEmailReceiptModel = OrderSendEmailReceiptModel()
    val emailAddressState: MutableState<String> = mutableStateOf("")
    val emailSuccessState: MutableState<Boolean> = mutableStateOf(false)
    val emailErrorState: MutableState<Boolean> = mutableStateOf(false)

    /** State of the customer display (second screen). */
    val screen2State: Screen2State = Screen2State()

    val paxPreAuthCancelMessage: MutableState<String> = mutableStateOf("")

    /** Text of the loading overlay; empty when no loading is shown. */
    val loadingMessage: MutableState<String> = mutableStateOf("")

    /** An overlay (dialog) that the back key closes first. */
    var isOverlayShowing: Boolean = false

    /** The checkout confirm dialog's content; null while it is closed. */
    var checkoutConfirmModel: CheckoutConfirmModel? by mutableStateOf(null)

    /** Whether the confirm dialog is for one bill of a split. */
    val isSplitCheckoutConfirm: MutableState<Boolean> = mutableStateOf(false)

    /** The payment success dialog's content; null while it is closed. */
    val paymentSuccessDialogTips: MutableState<PaymentSuccessDialogTipsModel?> = mutableStateOf(null)

    /** Result of the last bill checkout. */
    var checkoutResult: BillCheckoutResultModel? = null

    /** Customer displays (second screens) the bill is shown on: this device's available ones. */
    val cdsModels: SnapshotStateList<CDSModel> = mutableStateListOf<CDSModel>().apply { addAll(cds.CDSManager.getModels()) }

    /** The bill changed and the page has to recompose/recalculate. */
    val refreshKey: MutableState<Int> = mutableStateOf(0)

    // ---------------------------------------------------------------------------------------
    // Page and dialog state
    // ---------------------------------------------------------------------------------------

    /** Text of the amount keyed in for the selected payment (shown on the pay button area). */
    val selectedAmountText: MutableStateFlow<String> = MutableStateFlow("")

    /** Discount dialog (order discount) is open. */
    val showDiscountFlag: MutableState<Boolean> = mutableStateOf(false)

    /** Special discount dialog is open. */
    val specialDiscountFlag: MutableState<Boolean> = mutableStateOf(false)

    /** Special discount dish list dialog is open. */
    val specialDiscountDialogFlag: MutableState<Boolean> = mutableStateOf(false)

    /** Discount calculator input is open. */
    val discountInputFlag: MutableState<Boolean> = mutableStateOf(false)

    /** A discount is being saved (the bill reloads afterwards). */
    var isSavingDiscount: Boolean = false

    /** Voucher (coupon) dialog is open. */
    val dialogVisible: MutableState<Boolean> = mutableStateOf(false)

    /** Tax/fee exemption dialog is open. */
    val showTaxExemptDialog: MutableState<Boolean> = mutableStateOf(false)

    /** Pre-auth choice dialog (bar tab) and the plain pay dialog. */
    val showPreAuthDialogState: MutableState<Boolean> = mutableStateOf(false)
    val showDialogState: MutableState<Boolean> = mutableStateOf(false)

    val progressFlag: MutableState<Boolean> = mutableStateOf(false)
    val loadingFlag: MutableState<Boolean> = mutableStateOf(false)

    /** Text typed into the receipt e-mail/phone input. */
    val inputText: MutableState<String> = mutableStateOf("")

    /** Split detail is open. */
    val showSplitDetail: MutableState<Boolean> = mutableStateOf(false)

    val shiftNotStartedDialogVisible: MutableState<Boolean> = mutableStateOf(false)

    fun setBillEnabled(enabled: Boolean) {
        setShowAdditionalChargeCalculator(enabled) // the temporary charge dialog is the charge keypad's input
    }

    /** The split dialog is the even-split keypad (SplitBillDialog: the number of bills, see applySplitNumber). */
    fun setShowSplitDialog(show: Boolean) = setShowSplitNumberCalculator(show)

    fun setShowSplitDetail(show: Boolean) {
        showSplitDetail.value = show
    }

    fun setShiftNotStartedDialogVisible(visible: Boolean) {
        shiftNotStartedDialogVisible.value = visible
    }

    fun setOrderSendEmailReceipt(model: OrderSendEmailReceiptModel) {
        emailReceiptInfo = model
    }

    /** Opens the exemption dialog (or closes it with false). */
    fun confirmExemptFee(show: Boolean) {
        showTaxExemptDialog.value = show
    }

    /** The bill can be split while it is unpaid and nothing was paid on it yet. */
    fun canSplitOrder(): Boolean =
        !billOrderModel.isPaid && billOrderModel.paymentInfoList.isNullOrEmpty() && !orderDetail.barTabPreAuthPaying()

    /** Why the bill cannot be split, for the toast on the disabled split button. */
    fun getSplitOrderTip(): String = if (orderDetail.barTabPreAuthPaying()) {
        StringResUtils.getStringResource(R.string.bar_tab_can_not_operation)
    } else {
        StringResUtils.getStringResource(R.string.bill_mix_payment_can_not_be_cancelled)
    }

    /** The order is already split into several bills. */
    fun hasSplitItems(): Boolean = billOrderList.size > 1

    /** Starts a split from the current bills (the split dialog edits a copy). */
    fun prepareSplitOrder() {
        splitDraft.clear()
        splitDraft.addAll(billOrderList.deepCopy())
    }

    /** Working copy of the bills while the split dialog is open. */
    val splitDraft: SnapshotStateList<BillOrderModel> = mutableStateListOf()

    /** Selects the payment method at [index]; the amount due is keyed in for it. */
    fun selectPaymentMethod(country: String?, index: Int) {
        val payment = paymentList.getOrNull(index) ?: return
        selectedPaymentIndex.value = index
        selectedPayment.value = PaymentSelectModel(
            paymentName = payment.paymentName,
            enum = payment.enum,
            method_enum = payment.method_enum,
            sub_charge = payment.sub_charge,
            sub_charge_name = payment.sub_charge_name,
            dualPriceType = payment.dualPriceType,
            isDebit = payment.isDebit,
            assignChannel = payment.assignChannel,
            isFirstSelect = true,
        )
        updateRoundDownPrice()
        updatePaymentAmount(country)
    }

    /** Text of the amount keyed in for the payment at [index] ("" for the others). */
    fun paymentAmountAt(index: Int): String {
        if (index != selectedPaymentIndex.value) return ""
        val output = selectedPayment.value?.calculatorOutputModel?.value ?: return ""
        return MoneyFormatter.formatMoney(output.getAmount())
    }

    /** Refreshes the amount text of the selected payment. */
    fun updateSelectedAmountText() {
        val output = selectedPayment.value?.calculatorOutputModel?.value
        selectedAmountText.value = if (output == null) "" else MoneyFormatter.formatMoney(output.getAmount())
    }

    /** A QR channel was picked: "customerQRCode" (cashier scans) or "merchantQRCode" (customer scans). */
    fun selectQrChannel(channel: String) {
        selectedQrChannel.value = channel
        // the bill's unpaid amount is pre-checked out, then the online pay page takes it (QR shown or scanned)
        val bill = currentBillOrder ?: return
        viewModelScope.launch {
            val amount = calculateUnpaidRemaining()
            onlinePayRepository.preCheckout(mapOf("shop_id" to ShopUtil.getShopId(shopRepository), "order_id" to orderId,
                "bill_id" to bill.billId, "amount" to amount, "payable_amount" to amount)).onSuccess {
                app.order.cache.CheckoutNavigator.openOnlinePay(channel, orderId, amount, it?.preCheckoutRecordId.orEmpty(), "")
            }
        }
    }

    val selectedQrChannel: MutableState<String?> = mutableStateOf(null)

    /** Pre-auth (bar tab) is used for this order's payment. */
    fun isPreAuthEnabled(): Boolean = orderDetailState.value.barTabIsUsePreAuthNow()

    /**
     * Reloads the bill after the special discounts were applied under a manager's PIN (its one caller,
     * ApplySpecialDiscountAction): the discounts live on the bill's dish lines until checkout, so the bill is
     * recalculated from them (a reload from the backend would drop them), as the confirm without a PIN does.
     */
    fun reloadBill() {
        onSpecialDiscountConfirmed()
        isSavingDiscount = false
    }

    /** Reloads the order and calls [onSuccess] when done. */
    fun refreshBill(onSuccess: (() -> Unit)? = null) {
        viewModelScope.launch {
            reloadOrderDetail()
            onSuccess?.invoke()
        }
    }

    /** Opens the cash drawer (kick through the receipt printer). */
    fun openCashBox(context: Context) {
        viewModelScope.launch {
            val shopId = ShopUtil.getShopId(shopRepository)
            PrinterHelper.openCashBoxes(printerRepository.getUniversalReceiptPrinters(shopId))
            cashBoxRepository.openCashBox(shopId)
        }
    }

    // ---------------------------------------------------------------------------------------
    // Taking the payment
    // ---------------------------------------------------------------------------------------

    /** Parameters of cancelling an offline (backend-driven terminal) payment. */
    data class OfflinePayCancelParams(
        val orderId: String,
        val paymentId: String,
        val merchantId: String,
    )

    /** A terminal payment is in progress (the wait page shows). */
    val payingState: MutableLiveData<Boolean> = MutableLiveData(false)

    /** The PAX terminal is being asked for its payment. */
    val paxPayLoading: MutableState<Boolean> = mutableStateOf(false)

    /** The terminal of a paying bill is being checked. */
    val paxCheckingState: MutableState<Boolean> = mutableStateOf(false)

    /** An error of the terminal payment, shown with the choices it offers. */
    val paxPayError: MutableLiveData<PaxEcrPayErrorModel?> = MutableLiveData(null)

    /** A payment failed with this message ("" for a failure without text). */
    val paymentErrorLiveData: MutableLiveData<String?> = MutableLiveData(null)

    /** The success dialog's content for the payment just taken. */
    var paymentSuccessTips: PaymentSuccessDialogTipsModel? = null

    /** Tips of the payment being taken (minor units). */
    var tipAmount: Long = 0L

    /** PAX terminal in semi-integrated mode, over the LAN. */
    val paxSiPayManager: PaxSiPayManager = PaxSiPayManager()

    /** LAN terminal speaking the JTerminal protocol (host:port from the terminal config). */
    val adyPaxSiPayManager: AdyPaxSiPayManager = AdyPaxSiPayManager()

    /** The terminal payment recorded on the bill being paid (empty when none). */
    fun deviceInfo(): PaxEcrPayingModel = billOrderModel.bill.getPayingInfoModel() ?: PaxEcrPayingModel()

    fun setPaxPayingModel(model: PaxEcrPayingModel) {
        paxEcrPayingModel = model
    }

    fun showToast(text: String) {
        ToastHelper.showInfoText(text)
    }

    fun updatePayState(state: PayStatus) {
        payingState.value = state == PayStatus.PAYING
        if (state == PayStatus.FAILED) paxPayLoading.value = false
    }

    fun currentTipCents(): Long = tipAmount

    fun updateTipCents(tips: Long) {
        tipAmount = tips
    }

    /** The selected payment allows a card (terminal) payment. */
    fun canPayByCard(): Boolean = selectedPayment.value?.let { it.enum != "cash" && it.enum != "balance" } ?: false

    fun handleException(e: Throwable) {
        val msg = (e as? PaxException)?.msg ?: e.message
        paymentErrorLiveData.value = msg.orEmpty()
        ToastHelper.showInfoText(msg ?: StringResUtils.getStringResource(R.string.common_fail))
    }

    fun handlePaxException(errorRes: Int?, t: Throwable?) {
        paxPayLoading.value = false
        payingState.value = false
        val msg = errorRes?.let { StringResUtils.getStringResource(it) } ?: (t as? PaxException)?.msg ?: t?.message
        paymentErrorLiveData.value = msg.orEmpty()
    }

    fun onEcrPayException(e: Throwable) {
        payingState.value = false
        val msg = (e as? AdyPaxException)?.msg ?: e.message
        paxPayError.value = PaxEcrPayErrorModel(
            StringResUtils.getStringResource(R.string.ecr_network_error),
            msg.orEmpty()
        )
    }

    fun ecrPayError(country: String?) {
        payingState.value = false
        screen2State.getPageKey().value = Screen2PageKeys.payFail
    }

    fun ecrFailedStart(message: String) {
        paymentErrorLiveData.value = message
        ToastHelper.showInfoText(message)
    }

    fun handlePayingError(e: Throwable, retry: Boolean, isPax: Boolean) {
        paxCheckingState.value = false
        if (isPax) handlePaxException(null, e) else onEcrPayException(e)
    }

    /**
     * Locks the bill for a terminal payment, storing what is being paid with it, so that another
     * device (or a restart) sees the payment in progress. False when the backend refused.
     */
    suspend fun lockOrder(model: PaxEcrPayingModel): Boolean {
        val bill = currentBillOrder ?: return false
        return checkoutRepository.billCheckoutLock(
            ShopUtil.getShopId(shopRepository), bill.billId, model.requestEcrReferenceNumber, GsonUtils.toJson(model)
        ).isSuccess
    }

    /** Releases the lock of a bill whose terminal payment ended without a checkout. */
    suspend fun awaitUnlockBill(order: BillOrderModel) {
        checkoutRepository.billCheckoutUnLock(ShopUtil.getShopId(shopRepository), order.billId)
    }

    /** Releases the lock of [order] (in the background). */
    fun unlockBill(order: BillOrderModel) {
        viewModelScope.launch { awaitUnlockBill(order) }
    }

    /** Drops a paying bill that is not this device's (unlocks it and reloads). */
    suspend fun resetPayingBill(order: BillOrderModel) {
        awaitUnlockBill(order)
        reloadOrderDetail()
    }

    fun resetOfflinePayState() {
        payingState.value = false
        paxPayLoading.value = false
        loadingMessage.value = ""
        checkoutConfirmModel = null
        setLoading(false)
        screen2State.getPageKey().value = Screen2PageKeys.confirmPrice
    }

    fun recoverAfterError() {
        resetOfflinePayState()
        refreshBill()
    }

    /** Cancels an offline payment at the backend (the terminal stops waiting for the card). */
    suspend fun cancelOfflinePay(orderId: String, paymentId: String, storeId: String, reasonType: String): Result<Nothing?> =
        checkoutRepository.cancelOfflinePay(paymentId, storeId, reasonType)

    /** Takes the tips and amount the terminal will be asked for again from the selected payment. */
    fun refreshPayInfo() {
        val output = selectedPayment.value?.calculatorOutputModel?.value ?: return
        paxEcrPayingModel.requestTransactionAmount = CalculatorController.computeNumericValue(output) + output.diffMoney - tipAmount
    }

    /** Sends the stored terminal payment to the PAX terminal and checks the bill out when approved. */
    suspend fun sendPaxPayRequest() {
        val result = paxSiPayManager.doCreditForEcrPaying(paxEcrPayingModel)
        paxPayLoading.value = false
        result.onSuccess { response ->
            paxEcrPayingModel.result = response
            billCheckoutWith(
                selectedPayment.value ?: return@onSuccess,
                amount = paxEcrPayingModel.requestTransactionAmount,
                tips = paxEcrPayingModel.requestTipAmount,
                extra = mapOf("payment_no" to response.transactionId, "card_type" to response.cardType, "auth_code" to response.authCode),
            )
        }.onFailure { handlePaxException(null, it) }
    }

    /** Sends the stored terminal payment to the LAN (JTerminal) terminal. */
    suspend fun startEcrPay() {
        adyPaxSiPayManager.performTransaction(paxEcrPayingModel)
            .onSuccess { transPosId ->
                payingState.value = false
                billCheckoutWith(
                    selectedPayment.value ?: return@onSuccess,
                    amount = paxEcrPayingModel.requestTransactionAmount,
                    tips = paxEcrPayingModel.requestTipAmount,
                    extra = mapOf("payment_no" to transPosId),
                )
            }
            .onFailure { onEcrPayException(it) }
    }

    fun onPaxTerminalReady(checked: Boolean, retry: Boolean) {
        paxPayLoading.value = false
        if (retry) paxEcrPayingModel = deviceInfo().apply { isRetryPay = true }
    }

    fun onAdyPaxTerminalReady(checked: Boolean, retry: Boolean) {
        payingState.value = false
        if (retry) {
            paxEcrPayingModel = deviceInfo().apply { isRetryPay = true }
            viewModelScope.launch { startEcrPay() }
        }
    }

    fun getPaymentSuccessDialogTips(): PaymentSuccessDialogTipsModel =
        paymentSuccessTips ?: PaymentSuccessDialogTipsModel(
            amount = paxEcrPayingModel.requestTransactionAmount,
            payMethod = selectedPayment.value?.getPaymentName().orEmpty(),
            payChannel = selectedPayment.value?.enum.orEmpty(),
            terminalInvoiceNumber = "",
            payTime = DateFormatter.format(System.currentTimeMillis(), "yyyy-MM-dd HH:mm"),
            transactionNumber = paxEcrPayingModel.requestEcrReferenceNumber,
            isClosed = false,
            checkoutRecordId = checkoutResult?.checkoutRecordId.orEmpty(),
            paxEcrPayingModel = paxEcrPayingModel,
        )

    /**
     * Takes the payment keyed in for the selected method: cash and stored-value methods are
     * checked out at once; card terminals first charge the card, QR methods open the online pay page.
     */
    fun confirmPayment(activity: Activity, records: List<OnlinePayRecordModel>) {
        val payment = selectedPayment.value ?: return
        payActivity = activity
        viewModelScope.launch {
            when {
                payment.enum == "payments_hub" || payment.method_enum == "pax_si" ->
                    PaxSiPayCoroutine(false, this@BillViewModel, activity, "", "", "", ShopUtil.getShopName(shopRepository), "").run()
                payment.enum == "ady" -> StartAdyPaxSiPayCoroutine(false, this@BillViewModel, activity, "", "", "", "", "")
                payment.enum in listOf("ghl", "ezetap", "rm", "stripe", "adyen", "sunbay") && payment.method_enum != "" -> offlinePay(payment)
                // Dejavoo (intent) terminal: the sale goes to the payment app; its result comes back to DeJaVooResultHandler
                payment.enum == "ipos_pays" -> (deJaVooManager ?: DeJaVooManager.create(activity as androidx.lifecycle.LifecycleOwner) { ok, result ->
                    viewModelScope.launch { DeJaVooResultHandler(ok, result, this@BillViewModel) } }.also { deJaVooManager = it })
                    .run { startPayment(createDVPayLiteUri(MoneyFormatter.formatNumber(CalculatorController.computeNumericValue(payment.calculatorOutputModel.value) + payment.calculatorOutputModel.value.diffMoney), System.currentTimeMillis().toString(), false)) }
                else -> billCheckoutWith(payment)
            }
        }
    }

    /** Activity the payment was confirmed on (for dialogs after terminal callbacks). */
    var payActivity: Activity? = null

    /**
     * A backend-driven terminal: the backend asks the shop's default device of the channel for
     * the payment; the result comes back when the device reports.
     */
    private suspend fun offlinePay(payment: PaymentSelectModel) {
        val bill = currentBillOrder ?: return
        val output = payment.calculatorOutputModel.value
        val amount = CalculatorController.computeNumericValue(output) + output.diffMoney
        val shopId = ShopUtil.getShopId(shopRepository)
        payingState.value = true
        screen2State.getPageKey().value = Screen2PageKeys.waitPay
        val result = checkoutRepository.offlinePayCheckout(
            deviceId = checkoutRepository.getDefaultPayWanDevice(),
            amount = amount,
            paymentId = bill.billId,
            tipsAmount = bill.tipsAmount.value,
            paymentChannel = payment.enum,
            paymentMethod = payment.method_enum,
            innerCheckoutData = buildCheckoutParams(payment, amount, bill.tipsAmount.value),
            shopId = shopId,
            isLastCheckout = calculateUnpaidRemaining() - amount <= 0L,
        )
        result.mapCatching { awaitTerminal(it, shopId, calculateUnpaidRemaining() - amount <= 0L) }.also { payingState.value = false }.onSuccess {
            onBillCheckoutFinished(it.is_fully_paid, it.is_bill_close, Utils.getApp(), false, it.checkout_record_id, null)
        }.onFailure {
            screen2State.getPageKey().value = Screen2PageKeys.payFail
            paymentErrorLiveData.value = (it as? PaymentFailedException)?.reason ?: it.message.orEmpty()
            paymentFailed.value = true
        }
    }

    /**
     * Waits (polling every second, 120 s at most, then cancelled) until the terminal of the payment
     * [started] reports; a paid payment checked the bill out ([lastCheckout]: the whole order).
     */
    private suspend fun awaitTerminal(started: com.fensaren.data.checkout.model.CheckoutOfflinePayResultModel, shopId: String, lastCheckout: Boolean):
        com.fensaren.data.checkout.model.CheckoutOfflinePayResultModel {
        if (started.status != com.fensaren.data.checkout.model.OfflinePayResultStatusEnum.WAIT_PAY.value) return started
        val paymentId = started.payment_record_id.orEmpty()
        val end = System.currentTimeMillis() + 120_000
        while (true) {
            kotlinx.coroutines.delay(1000)
            val query = checkoutRepository.queryOfflinePayResult(paymentId, shopId).getOrNull()
            when (com.fensaren.data.checkout.model.OfflinePayResultStatusEnum.fromString(query?.status ?: "wait_pay")) {
                com.fensaren.data.checkout.model.OfflinePayResultStatusEnum.PAID_FINISH ->
                    return started.copy(status = query?.status, is_bill_close = true, is_fully_paid = lastCheckout)
                com.fensaren.data.checkout.model.OfflinePayResultStatusEnum.WAIT_PAY -> if (System.currentTimeMillis() > end) {
                    checkoutRepository.cancelOfflinePay(paymentId, shopId, "timeout")
                    throw PaymentFailedException("timeout", paymentId)
                }
                else -> throw PaymentFailedException(query?.reason, paymentId)
            }
        }
    }

    /** The checkout request of the current bill paid with [payment]. */
    fun buildCheckoutParams(payment: PaymentSelectModel, amount: Long, tips: Long, extra: Map<String, Any?> = emptyMap()): Map<String, Any?> {
        val bill = billOrderModel
        val output = payment.calculatorOutputModel.value
        val due = calculateUnpaidRemaining()
        return mapOf(
            "order_id" to orderId,
            "bill_id" to bill.billId,
            "pay_channel" to payment.enum.ifEmpty { payment.paymentName },
            "pay_sub_channel" to payment.method_enum,
            "amount" to minOf(amount, due),
            "received_amount" to amount,
            "change_amount" to (amount - due).coerceAtLeast(0L),
            "tips_amount" to tips,
            "tips_type" to bill.tipsType,
            "tips_value" to bill.tipsValue,
            "round_down_amount" to bill.getRoundDownPrice(mustUseCardPriceForBill()).value,
            "is_card_price" to mustUseCardPriceForBill(),
            "payable_amount" to bill.getPayable(mustUseCardPriceForBill()).value,
            "commission_fee_list" to bill.getCommissionFeeCheckoutParams(),
            "fee_save_info" to bill.transformFeeSaveInfoModel(),
            "exempt_fee_list" to bill.getTaxExemptList(mustUseCardPriceForBill()),
            "temporary_charge_list" to bill.getTemporaryChargeList(mustUseCardPriceForBill()),
            "crm_user_id" to customerState.customer.value.user_id,
            "points_payment" to if (customerState.isReady) buildPointsPaymentInfo() else null,
            "gift_card_number" to giftCardDetail.value?.card_number,
            "staff_id" to (ownerId ?: user?.userId),
            "diff_money" to output.diffMoney,
        ) + extra
    }

    /** Checks the current bill out at the backend with [payment] and finishes the page. */
    suspend fun billCheckoutWith(
        payment: PaymentSelectModel,
        amount: Long = CalculatorController.computeNumericValue(payment.calculatorOutputModel.value) + payment.calculatorOutputModel.value.diffMoney,
        tips: Long = billOrderModel.tipsAmount.value,
        extra: Map<String, Any?> = emptyMap(),
    ) {
        loadingMessage.value = StringResUtils.getStringResource(R.string.common_loading)
        val params = buildCheckoutParams(payment, amount, tips, extra) + ("shop_id" to ShopUtil.getShopId(shopRepository))
        val result = checkoutRepository.billCheckout(params)
        loadingMessage.value = ""
        result.onSuccess { checkout ->
            val isCash = payment.enum == "cash"
            paymentSuccessTips = PaymentSuccessDialogTipsModel(
                amount = minOf(amount, calculateUnpaidRemaining()),
                payMethod = payment.getPaymentName(),
                payChannel = payment.enum,
                terminalInvoiceNumber = "",
                payTime = DateFormatter.format(System.currentTimeMillis(), "yyyy-MM-dd HH:mm"),
                transactionNumber = "",
                isClosed = checkout.isBillClose,
                checkoutRecordId = checkout.checkoutRecordId.orEmpty(),
            )
            if (isCash) payActivity?.let { openCashBox(it) }
            printCheckoutReceipt(checkout.checkoutRecordId)
            onBillCheckoutFinished(checkout.isFullyPaid(), checkout.isBillClose, Utils.getApp(), false, checkout.checkoutRecordId, checkout)
        }.onFailure { e ->
            paymentErrorLiveData.value = when (e) {
                is PaymentFailedException -> e.reason.orEmpty()
                is CommonApiException -> e.msg.orEmpty()
                else -> ""
            }
            ToastHelper.showInfoText(paymentErrorLiveData.value?.takeIf { it.isNotEmpty() } ?: StringResUtils.getStringResource(R.string.common_fail))
            reloadOrderDetail()
        }
    }

    /** Prints the receipt of the checkout on the shop's receipt printers. */
    suspend fun printCheckoutReceipt(checkoutRecordId: String?) {
        if (checkoutRecordId.isNullOrEmpty()) return
        val shopId = ShopUtil.getShopId(shopRepository)
        printingReceipt.value = true
        try {
            printerRepository.getUniversalReceiptPrinters(shopId).forEach { printer ->
                printerRepository.queryContentAndPrint(
                    shopId = shopId,
                    orderId = orderId,
                    receiptType = "checkout",
                    extendId = checkoutRecordId,
                    printerEntity = printer,
                )
            }
        } finally {
            printingReceipt.value = false
        }
    }

    /** True while the checkout receipt is being sent to the printers (PrintingDialog). */
    val printingReceipt: MutableState<Boolean> = mutableStateOf(false)

    /** The confirm/notice dialog the page shows for the view model (see BillDialogKind). */
    val billDialog: MutableState<BillDialogRequest?> = mutableStateOf(null)
    fun showBillDialog(request: BillDialogRequest) {
        billDialog.value = request
    }
    fun dismissBillDialog() {
        billDialog.value = null
    }
    /** Text of the notice dialog (NoticeDialog, shown while [showNotice] is set). */
    val noticeMessage: MutableState<String> = mutableStateOf("")
    fun showNotice(message: String) {
        noticeMessage.value = message
        showNotice.value = true
    }

    // ---------------------------------------------------------------------------------------
    // The keypad: what the calculator currently edits, and the operations it confirms
    // ---------------------------------------------------------------------------------------

    /**
     * What the keypad edits: "payment" (amount of the selected payment), "discount",
     * "additional_charge", "amount" (tips), "amount_callback", "split_number" or "split_percent".
     */
    val calculatorInputTarget: MutableState<String> = mutableStateOf("payment")

    /** Recommended amount text the cashier tapped (cleared by typing). */
    val amountRecommendText: MutableState<String> = mutableStateOf("")

    /** Something on the bill changed since it was loaded (it is saved with the next checkout). */
    val dataChanged: MutableState<Boolean> = mutableStateOf(false)

    /** The discount needs confirming (a permission or a reason) before it is applied: the manager PIN dialog. */
    val showDiscountConfirmDialog: MutableState<Boolean> get() = showDiscountPermission

    /** Reason typed for a custom temporary charge. */
    val customChargeReason: MutableState<String> = mutableStateOf("")

    /** Where a confirmed amount-input goes ("" when it only sets the tips). */
    val amountInputTarget: MutableState<String> = mutableStateOf("")

    /** Receives the amount of an "amount_callback" input. */
    var amountCallback: ((Long) -> Unit)? = null

    /** Number of ways / percentage the bill is split into. */
    val splitNumber: MutableState<Int> = mutableStateOf(0)
    val splitPercentNumber: MutableState<Int> = mutableStateOf(0)

    fun isPaymentSelectInput(): Boolean = calculatorInputTarget.value == "payment"
    fun isDiscountInput(): Boolean = calculatorInputTarget.value == "discount"
    fun isAdditionalChargeInput(): Boolean = calculatorInputTarget.value == "additional_charge"
    fun isAmountInput(): Boolean = calculatorInputTarget.value == "amount"
    fun isAmountCallbackInput(): Boolean = calculatorInputTarget.value == "amount_callback"
    fun isSplitNumberInput(): Boolean = calculatorInputTarget.value == "split_number"
    fun isSplitPercentInput(): Boolean = calculatorInputTarget.value == "split_percent"

    private fun showCalculator(target: String, show: Boolean) {
        calculatorInputTarget.value = if (show) target else "payment"
    }

    fun setShowDiscountCalculator(show: Boolean) = showCalculator("discount", show)
    fun setShowAdditionalChargeCalculator(show: Boolean) = showCalculator("additional_charge", show)
    fun setShowAmountInputCalculator(show: Boolean) = showCalculator("amount", show)
    fun setShowSplitNumberCalculator(show: Boolean) = showCalculator("split_number", show)
    fun setShowSplitPercentCalculator(show: Boolean) = showCalculator("split_percent", show)

    fun setDataChanged(changed: Boolean) {
        dataChanged.value = changed
    }

    /** The keypad of the selected payment changed: its amount text follows. */
    fun onCalculatorInputChanged() {
        updateSelectedAmountText()
    }

    /** The cashier may discount without a manager's permission. */
    fun canApplyDiscountDirectly(): Boolean = user?.checkPermission("order_discount") == true

    /** Percent discounts are taken of the amount after the dish (special) discounts. */
    fun resolveAfterDiscount(): Boolean = billOrderModel.hasSpecialDiscount()

    /**
     * The discount the keypad entry stands for ([caseMode] "amount" or "percent"), on the bill's
     * subtotal before tax, cash price and card price alike ([isAfterDiscount] takes the subtotal
     * after dish discounts).
     */
    fun buildDiscountModel(
        caseMode: String,
        discountCalculatorModel: CalculatorOutputModel,
        isAfterDiscount: Boolean,
        isCardPrice: Boolean = false,
    ): CalcDiscountAmountResult {
        val raw = CalculatorPrecision.parseAmount(
            discountCalculatorModel.calculatorValue.value,
            discountCalculatorModel.decimalPosition.value
        )
        val subtotal = billOrderModel.calcSubtotal(isCardPrice, isBeforeTax = !isAfterDiscount)
        val value = if (caseMode == "percent") raw.toDouble() / MoneyFormatter.moneyFactor() else raw.toDouble()
        val result = feeCalculator.calcOrderDiscount(caseMode, value, subtotal)
        return CalcDiscountAmountResult(caseMode, result.amount, result)
    }

    /** The discount a keypad entry would give, for the preview. */
    fun calcDiscountAmount(discountType: String, model: CalculatorOutputModel): CalcDiscountAmountResult =
        buildDiscountModel(discountType, model, resolveAfterDiscount())

    /** Applies an order discount to the current bill (cash and card price) and recalculates. */
    fun applyDiscount(discountModel: CalcDiscountAmountResult, afterDiscountModel: CalcDiscountAmountResult, discountValue: Double) {
        val bill = currentBillOrder ?: return
        val model = if (resolveAfterDiscount()) afterDiscountModel else discountModel
        bill.orderDiscountInfo = model
        bill.orderDiscountInfoCard = model
        bill.currentOrderDiscountRate = if (model.discountType == "percent") discountValue else 0.0
        recalculate(FlavorUtil.getCountryCode())
    }

    fun clearDiscount() {
        currentBillOrder?.deleteOrderDiscount()
        recalculate(FlavorUtil.getCountryCode())
    }

    /** Recalculates the current bill and puts its new amount due into the keypad. */
    fun recalculate(country: String?) {
        val bill = currentBillOrder ?: return
        refreshBillOrder(bill)
        updateRoundDownPrice()
        notifyBillOrderChanged(bill)
        updatePaymentAmount(country)
    }

    /** Adds a temporary charge to the current bill (same amount at card price). */
    fun addAdditionalCharge(charge: AdditionalChargeModel) {
        val bill = currentBillOrder ?: return
        if (bill.temporaryChargeList == null) bill.temporaryChargeList = mutableStateListOf()
        if (bill.temporaryChargeListCard == null) bill.temporaryChargeListCard = mutableStateListOf()
        bill.temporaryChargeList?.add(charge)
        bill.temporaryChargeListCard?.add(charge)
    }

    /** Amount before tips the tips percentages are taken of. */
    fun tipsBaseAmount(): Long = billOrderModel.getToPayPrice(mustUseCardPriceForBill(), isCheckOut = false)

    /**
     * The amount a tips entry stands for: with [type] "percent", [value] is a percentage scaled
     * by the money factor, taken of the amount before tips; otherwise an amount.
     */
    fun calculateAmount(type: String, value: String, decimalPosition: Int = -1): Long =
        if (type == "percent") {
            DecimalMath.calculateAmount("percent", value, CurrencySetting(MoneyFormatter.currencySymbol, MoneyFormatter.decimalPlaces), tipsBaseAmount())
        } else {
            CalculatorPrecision.parseAmount(value, decimalPosition)
        }

    /** Sets the tips of the current bill ([tipsType] "amount" or "percent" with [tipsValue]). */
    fun applyAmountInput(amount: Long, tipsType: String, tipsValue: String) {
        val bill = currentBillOrder ?: return
        bill.tipsAmount.value = amount
        bill.tipsAmountCard.value = amount
        bill.tipsType = tipsType
        bill.tipsValue = tipsValue
        tipAmount = amount
    }

    fun onAmountInputConfirmed(amount: Long) {
        amountInputTarget.value = ""
    }

    fun setSplitNumber(number: Int) {
        splitNumber.value = number
    }

    fun getSplitNumber(): Int = splitNumber.value

    fun setSplitPercentNumber(number: Int) {
        splitPercentNumber.value = number
    }

    fun getSplitPercentNumber(): Int = splitPercentNumber.value

    /** Splits the unpaid amount of the bill into [number] equal bills (saved at the backend). */
    fun applySplitNumber(number: Int) {
        if (number < 2) return
        viewModelScope.launch { saveEvenSplit(number) }
    }

    /** Splits off [percent] percent of the unpaid amount as its own bill. */
    fun applySplitPercentNumber(percent: Int) {
        if (percent <= 0 || percent >= 100) return
        viewModelScope.launch { savePercentSplit(percent) }
    }

    private suspend fun savePercentSplit(percent: Int) {
        val bill = currentBillOrder ?: return
        val bills = listOf(percent, 100 - percent).mapIndexed { i, part ->
            BillListItemModel(
                billId = if (i == 0) bill.billId else "",
                billIndex = (i + 1).toLong(),
                dishesList = bill.dishList.groupBy().map {
                    SaveBillDishesItemModel(
                        id = it.dishesItem.id,
                        quantity = 1,
                        subOrderId = it.subOrderId,
                        shareQuantity = (it.dishesItem.share_quantity ?: ShareQuantity(it.dishesItem.quantity, 1)).let { share -> ShareQuantity(share.numerator * part, share.denominator * 100) },
                    )
                },
                seatNumber = bill.seatNumber,
            )
        }
        checkoutRepository.saveSplitBill(orderId, ShopUtil.getShopId(shopRepository), System.currentTimeMillis(), bills)
            .onSuccess { reloadOrderDetail() }
            .onFailure { ToastHelper.showInfoText(it.message ?: StringResUtils.getStringResource(R.string.common_fail)) }
    }

    private suspend fun saveEvenSplit(parts: Int) {
        val bill = currentBillOrder ?: return
        val bills = (1..parts).map { index ->
            BillListItemModel(
                billId = if (index == 1) bill.billId else "",
                billIndex = index.toLong(),
                dishesList = bill.dishList.groupBy().map {
                    SaveBillDishesItemModel(
                        id = it.dishesItem.id,
                        quantity = 1,
                        subOrderId = it.subOrderId,
                        shareQuantity = (it.dishesItem.share_quantity ?: ShareQuantity(it.dishesItem.quantity, 1)).let { share -> ShareQuantity(share.numerator, share.denominator * parts) },
                    )
                },
                seatNumber = bill.seatNumber,
            )
        }
        checkoutRepository.saveSplitBill(orderId, ShopUtil.getShopId(shopRepository), System.currentTimeMillis(), bills)
            .onSuccess { reloadOrderDetail() }
            .onFailure { ToastHelper.showInfoText(it.message ?: StringResUtils.getStringResource(R.string.common_fail)) }
    }

    /** The pay key is the checkout of the whole bill (not a partial payment). */
    fun isCheckoutPay(): Boolean = !billOrderModel.isMixPayment.value

    /** The keypad's pay key: shows the checkout confirmation for the amount keyed in. */
    fun confirmCheckout(model: CheckoutConfirmModel) {
        showCheckoutConfirm(model.copy(paymentName = selectedPayment.value?.getPaymentName().orEmpty()))
    }

    /** The keypad's pay key for a partial (mixed) payment. */
    fun confirmPay(model: CheckoutConfirmModel) {
        showSplitCheckoutConfirm(model.copy(paymentName = selectedPayment.value?.getPaymentName().orEmpty()))
    }

    // ---------------------------------------------------------------------------------------
    // The same state under the other names the checkout screens use for it
    // ---------------------------------------------------------------------------------------

    fun paymentList(): SnapshotStateList<PaymentModel> = paymentList
    fun selectedPayment(): MutableState<PaymentSelectModel?> = selectedPayment
    fun shopRepository(): ShopRepository = shopRepository
    fun orderRepository(): OrderRepository = orderRepository
    fun crmRepository(): CRMRepository = crmRepository
    fun printerRepository(): PrinterRepository = printerRepository
    fun barTabRepository(): BarTabRepository = barTabRepository
    fun checkoutRepository(): CheckoutRepository = checkoutRepository
    fun customerState(): CustomerScreenState = customerState
    @JvmName("orderDetailStateFun") fun getOrderDetailState(): MutableState<OrderDetailModel?> = orderDetailState
    fun orderDetailState(): MutableState<OrderDetailModel?> = orderDetailState
    @JvmName("orderDetailFun") fun getOrderDetail(): OrderDetailModel? = orderDetail
    fun orderDetail(): OrderDetailModel? = orderDetail
    @JvmName("billOrderListFun") fun getBillOrderList(): SnapshotStateList<BillOrderModel> = billOrderList
    fun billOrderList(): SnapshotStateList<BillOrderModel> = billOrderList
    fun currentBillOrder(): BillOrderModel = currentBillOrder ?: billOrderModel
    fun billOrderModel(): BillOrderModel = billOrderModel
    fun currentOrderId(): String = orderId
    fun loadingMessage(): MutableState<String> = loadingMessage
    fun getCurrentBill(): BillOrderModel = currentBillOrder ?: billOrderModel
    fun currentBill(): BillOrderModel = billOrderModel
    val billOrder: BillOrderModel get() = billOrderModel
    @JvmName("billOrderFun") fun getBillOrder(): BillOrderModel = billOrderModel
    fun billOrder(): BillOrderModel = billOrderModel
    val paymentSelect: MutableState<PaymentSelectModel?> get() = selectedPayment
    val paymentSelectState: MutableState<PaymentSelectModel?> get() = selectedPayment
    fun paymentSelectState(): MutableState<PaymentSelectModel?> = selectedPayment
    @set:JvmName("setPaxPayingModelValue")
    var paxPayingModel: PaxEcrPayingModel
        get() = paxEcrPayingModel
        set(value) { paxEcrPayingModel = value }
    val payments: SnapshotStateList<PaymentModel> get() = paymentList
    val paymentConfigState: MutableState<PaymentConfigurationModel?> get() = paymentConfiguration
    fun payableItems(): List<SplitOrderPayableListItemModel> = splitBills
    val splitOrders: List<SplitOrderPayableListItemModel> get() = splitBills
    /** The bills of a split order (the display lists them while more than one is left). */
    val splitBillOrders: List<BillOrderModel> get() = billOrderList
    val selectedSplitOrder: SplitOrderPayableListItemModel? get() = selectedSplit
    fun currentSplitOrder(): SplitOrderPayableListItemModel? = selectedSplit
    fun currentBillOperationPage(): BillOperationPage = billOperationPage.value
    fun navigateTo(page: BillOperationPage) {
        billOperationPage.value = page
    }
    fun giftCardResult(): MutableState<GiftCardDetailModel?> = giftCardDetail
    val giftCardDetailState: MutableState<GiftCardDetailModel?> get() = giftCardDetail
    fun screenState(): Screen2State = screen2State
    @JvmName("currentUserFun") fun getCurrentUser(): User? = user
    fun currentUser(): User? = user
    fun selectedAmountText(): MutableStateFlow<String> = selectedAmountText
    fun updateSelectedAmountText(isCardPrice: Boolean, isFirstPress: Boolean) = updateSelectedAmountText()
    fun paxManager(): PaxSiPayManager = paxSiPayManager
    fun adyPaxManager(): AdyPaxSiPayManager = adyPaxSiPayManager
    fun paxCheckingState(): MutableState<Boolean> = paxCheckingState
    val payErrorState: MutableLiveData<PaxEcrPayErrorModel?> get() = paxPayError
    fun selectedPaymentLiveData(): MutableState<PaymentSelectModel?> = selectedPayment
    fun selectPaymentCountry(country: String?, index: Int) = selectPaymentMethod(country, index)
    /** The page's member as BillActivity hands it over (the customer chosen before checkout). */
    class CustomerData(val customerState: MutableState<CustomerModel>)

    val customerData: CustomerData by lazy { CustomerData(customerState.customer) }

    /** The bill whose discount the keypad edits. */
    val discountState: BillOrderModel
        get() = billOrderModel

    fun discountState(): BillOrderModel = billOrderModel
    fun amountRecommendText(): MutableState<String> = amountRecommendText
    fun showDiscountConfirmDialog(): MutableState<Boolean> = showDiscountConfirmDialog
    fun amountInputTarget(): String = amountInputTarget.value
    fun amountCallback(): ((Long) -> Unit)? = amountCallback

    /**
     * The shift page's tips entry dialog (TipsInputInShiftDialog): while shown, the calculator's
     * confirm passes the entered amount to [amountCallback] (set by [setOnEnterTipsConfirm]).
     */
    private val tipsInShiftDialogShown = mutableStateOf(false)
    fun isShowTipsInShiftDialog(): Boolean = tipsInShiftDialogShown.value
    fun setShowTipsInShiftDialog(show: Boolean) {
        tipsInShiftDialogShown.value = show
        showCalculator("amount_callback", show)
    }
    fun setShowEnterTipsDialog(show: Boolean) = setShowTipsInShiftDialog(show)
    fun setOnEnterTipsConfirm(onConfirm: ((Long) -> Unit)?) {
        amountCallback = onConfirm
    }
    fun customChargeReason(): String = customChargeReason.value
    fun paymentConfiguration(): MutableState<PaymentConfigurationModel?> = paymentConfiguration

    // ---------------------------------------------------------------------------------------
    // Dialogs, receipts, tips, exemptions and the other state the page's screens read
    // ---------------------------------------------------------------------------------------

    // Receipts (e-mail / SMS) after checkout
    val receiptEmail: MutableState<String> get() = emailAddressState
    val showSmsSendSuccessDialog: MutableState<Boolean> = mutableStateOf(false)
    val showEmailInputDialog: MutableState<Boolean> get() = emailErrorState
    val showRegisterSuccessDialog: MutableState<Boolean> = mutableStateOf(false)
    val showPhoneInputDialog: MutableState<Boolean> = mutableStateOf(false)
    val showRegisterDialog: MutableState<Boolean> = mutableStateOf(false)
    val showAlreadyEmailDialog: MutableState<Boolean> get() = emailSuccessState
    val showSmsAlreadyPhoneDialog: MutableState<Boolean> = mutableStateOf(false)
    /** The SMS receipt's "use this phone?" dialog; one state under the names the pages use. */
    val showSmsReceiptDialog: MutableState<Boolean> get() = showSmsAlreadyPhoneDialog
    val showEmailConfirmDialog: MutableState<Boolean> = mutableStateOf(false)
    /** The e-mail receipt's "send to this address?" and input dialogs: one state each under the names the pages use. */
    val showAlreadyEmail: MutableState<Boolean> get() = emailSuccessState
    val showEmailInput: MutableState<Boolean> get() = emailErrorState
    val showPhoneInput: MutableState<Boolean> = mutableStateOf(false)
    val phoneInput: MutableState<String> = mutableStateOf("")
    val showPhoneDialog: MutableState<Boolean> = mutableStateOf(false)
    val phoneConfirmNeeded: MutableState<Boolean> = mutableStateOf(false)
    val receiptDialogShown: MutableState<Boolean> = mutableStateOf(false)
    private val alreadyPhoneDialogVisible: MutableState<Boolean> get() = showSmsAlreadyPhoneDialog
    private val phoneInputDialogVisible = mutableStateOf(false)
    private val smsDialogVisible: MutableState<Boolean> get() = showSmsAlreadyPhoneDialog
    private val emailReceiptDialogShown = mutableStateOf(false)
    private val emailReceiptEditShown = mutableStateOf(false)
    private val smsReceiptDialogShown = mutableStateOf(false)
    private val savePhoneDialogShown = mutableStateOf(false)
    private val registerCustomerDialogShown = mutableStateOf(false)
    private val customerRegisteredShown = mutableStateOf(false)
    val customerSaving: MutableState<Boolean> = mutableStateOf(false)
    val customerSaved: MutableState<Boolean> = mutableStateOf(false)
    val billConfirmed: MutableState<Boolean> = mutableStateOf(false)

    fun alreadyPhoneDialogVisible(): MutableState<Boolean> = alreadyPhoneDialogVisible
    fun phoneInputDialogVisible(): MutableState<Boolean> = phoneInputDialogVisible
    fun showSmsDialog(): MutableState<Boolean> = smsDialogVisible
    fun emailReceiptDialogShown(): MutableState<Boolean> = emailReceiptDialogShown
    fun emailReceiptEditShown(): MutableState<Boolean> = emailReceiptEditShown
    fun smsReceiptDialogShown(): MutableState<Boolean> = smsReceiptDialogShown
    fun savePhoneDialogShown(): MutableState<Boolean> = savePhoneDialogShown
    fun registerCustomerDialogShown(): MutableState<Boolean> = registerCustomerDialogShown
    fun customerRegisteredShown(): MutableState<Boolean> = customerRegisteredShown
    fun emailReceiptInput(): MutableState<String> = receiptEmail
    fun emailInputState(): MutableState<String> = receiptEmail

    /** The SMS receipt being edited (phone number of the customer). */
    fun smsReceiptModel(): OrderSendSmsReceiptModel = smsReceiptInfo
    /** The SMS receipt being edited, as a property (assigning replaces it). */
    var smsReceiptModel: OrderSendSmsReceiptModel
        get() = smsReceiptInfo
        set(value) = updateSmsReceiptModel(value)
    fun smsReceiptState(): OrderSendSmsReceiptModel = smsReceiptInfo
    val smsReceipt: OrderSendSmsReceiptModel get() = smsReceiptInfo

    /** The SMS receipt as sent (plain phone number), to see whether the number was edited. */
    fun smsReceiptForm(): SmsReceiptForm = SmsReceiptForm(smsReceiptInfo.toPlain().customer_phone, smsReceiptInfo.phone_number)
    val billDetail: SmsReceiptForm get() = smsReceiptForm()

    class SmsReceiptForm(val customer_phone: String, val phone_number: MutableState<String>)

    @set:JvmName("setEmailReceiptModelValue")
    var emailReceiptModel: OrderSendEmailReceiptModel
        get() = emailReceiptInfo
        set(value) { emailReceiptInfo = value }

    fun updateSmsReceiptModel(model: OrderSendSmsReceiptModel) {
        smsReceiptInfo = model
    }

    fun updateSmsReceipt(model: OrderSendSmsReceiptModel) = updateSmsReceiptModel(model)

    fun updateEmailReceipt(model: OrderSendEmailReceiptModel) = setEmailReceiptInfo(model)
    fun updateEmailReceiptModel(model: OrderSendEmailReceiptModel) = setEmailReceiptInfo(model)
    fun setEmailReceiptModel(model: OrderSendEmailReceiptModel) = setEmailReceiptInfo(model)

    /** The receipt action after the success page (null: none pending). */
    val receiptAction: MutableState<String?> = mutableStateOf(null)

    fun updateReceiptAction(action: String?) {
        receiptAction.value = action
    }

    /** Prepares the SMS receipt of a checkout for the customer's phone. */
    fun openSmsReceipt(checkoutRecordId: String, orderId: String, phone: String?, name: String?) {
        smsReceiptInfo = OrderSendSmsReceiptModel(
            order_id = orderId,
            phone_number = mutableStateOf(phone.orEmpty()),
            shop_id = ShopUtil.getCurrentShopItem()?.shop_id.orEmpty(),
            customer_name = name.orEmpty(),
            extend_id = checkoutRecordId,
            checkout_record_id = checkoutRecordId,
            paper_type = "checkout",
        )
        if (phone.isNullOrEmpty()) showPhoneInputDialog.value = true else showSmsAlreadyPhoneDialog.value = true
    }

    /** Sends the SMS receipt to [phone]. */
    fun sendSmsReceipt(phone: String, onSuccess: (() -> Unit)?, onFailure: (() -> Unit)?) =
        confirmSmsReceipt(phone, onSuccess, onFailure)

    /** Sends [model] (or the receipt being edited when it is empty) as SMS receipt. */
    fun sendSmsReceipt(model: OrderSendSmsReceiptModel) {
        val target = if (model.order_id.isEmpty()) smsReceiptInfo else model
        confirmSmsReceipt(target.phone_number.value, null, null)
    }

    fun sendEmailReceipt(email: String, onSuccess: (() -> Unit)?, onFailure: (() -> Unit)?) =
        confirmEmailReceipt(email, onSuccess, onFailure)

    /** Ends the checkout of the paid order: the page's result collector closes the page (BillResultEventCollector). */
    fun closeCheckout(close: Boolean) {
        if (close) BillCheckoutUnlockAction(this)()
    }

    val closePageEvent: MutableState<Boolean> = mutableStateOf(false)

    // Customer (member) registration from the success page
    val registerInfo: MutableState<String> = mutableStateOf("")
    var registerViewModel: Any? = null

    fun RegisterCustomerSuccess(phoneNumber: String) {
        registerInfo.value = phoneNumber
        showRegisterSuccessDialog.value = true
    }

    fun getCustomerScreenState(): CustomerScreenState = customerState
    fun customerStore(): CustomerStore = CustomerStore(customerState)

    class CustomerStore(private val state: CustomerScreenState) {
        fun customer(): MutableState<CustomerModel> = state.customer
    }

    fun crmUserId(): String = customerState.customer.value.user_id.orEmpty()

    /** The member the display asks for a tip (kept in the display state, so the dialog follows it). */
    var customerInfo: CustomerModel?
        get() = screen2State.customerInfo.value as? CustomerModel
        set(value) = screen2State.updateCustomerInfo(value)
    val screenState: Screen2State get() = screen2State

    /** Binds the member [userId] to the order at the backend. */
    fun bindCrmUser(userId: String, onSuccess: () -> Unit, onFailure: () -> Unit) {
        // The member goes to the backend with the checkout ("crm_user_id"), so binding it here is
        // local to the page.
        if (userId.isEmpty()) onFailure() else onSuccess()
    }

    /** A scanned code (the member's QR code). */
    fun onScanned(value: String) {
        viewModelScope.launch { handCrmScanResultCoroutine(value, this@BillViewModel) }
    }

    /** The customer's payment code was scanned for the selected QR channel. */
    fun onScanCheckout(code: String, activity: Activity) {
        val payment = selectedPayment.value ?: return
        payActivity = activity
        viewModelScope.launch {
            billCheckoutWith(payment, extra = mapOf("auth_code" to code, "pay_sub_channel" to (selectedQrChannel.value ?: payment.method_enum)))
        }
    }

    /** An online payment of a split bill finished elsewhere: reload the bills. */
    fun splitCheckout() {
        refreshBill()
    }

    /** A result of the gift card / member screens started for result. */
    fun handleActivityResult(activity: Activity, data: Intent) {
        refreshBill()
    }

    /** The back key: closes an open dialog first, otherwise releases a locked bill and leaves. */
    suspend fun handleBackKey() {
        if (isOverlayShowing) {
            isOverlayShowing = false
            return
        }
        currentBillOrder?.takeIf { it.status == "paying" && payingState.value != true }?.let { unlockBill(it) }
    }

    // Order / page info for the top bar
    fun getExternalState(): MutableState<Boolean> = externalState
    private val externalState = mutableStateOf(false)
    fun getOrderNumber(): String = orderDetail?.pickUpCode ?: orderDetail?.orderId.orEmpty()
    fun getOrderDate(): Long = orderDetail?.create_at ?: 0L
    fun getIsSeatState(): MutableState<Boolean> = isSeatState
    private val isSeatState = mutableStateOf(false)
    fun getTopBarState(): MutableState<Boolean> = moreMenuState
    private val moreMenuState = mutableStateOf(false)
    fun closeMoreMenu() {
        moreMenuState.value = false
    }
    @JvmName("paymentConfigurationState")
    fun getPaymentConfiguration(): MutableState<PaymentConfigurationModel?> = paymentConfiguration
    fun getSelectedOrderIndex(): MutableState<Int> = selectedBillIndex
    fun setSelectedPage(page: Int) = selectBill(page)
    fun refreshOrderDetail(country: String?) = refreshBill()
    fun isGroupBySeat(): Boolean = pageType == CheckoutPageType.SEAT_ORDER
    fun isGroupedBySeat(): Boolean = isGroupBySeat()
    val pageTitle: String get() = ""
    val showSettings: MutableState<Boolean> = mutableStateOf(false)
    val orders: List<BillOrderModel> get() = billOrderList
    val canPay: Boolean get() = billOrderList.any { !it.isPaid }

    /** Marks the page paid (everything settled): the success page shows. */
    fun setPaid(paid: Boolean) {
        if (paid) screen2State.getPageKey().value = Screen2PageKeys.success
    }

    /** Checks out the still "created" bills (leaving the page with a bill nobody paid). */
    fun checkout(orders: List<BillOrderModel>, close: Boolean) {
        viewModelScope.launch {
            orders.filter { it.status == "created" }.forEach { unlockBill(it) }
            if (close) closePageEvent.value = true
        }
    }

    /** The paid state of the bill being paid and its payment record. */
    fun getPaymentInfo(): PaymentInfoState = PaymentInfoState(billOrderModel)

    class PaymentInfoState(private val bill: BillOrderModel) {
        val isPaid: Boolean get() = bill.isPaid
        @JvmName("isPaidOf")
        fun isPaid(): Boolean = bill.isPaid
        fun getPayRecord(): PayRecord? = bill.payRecord
    }

    /** Prints the receipt of the paid bill again. */
    fun printPaidReceipt(orderId: String, payRecord: PayRecord?) {
        viewModelScope.launch { printCheckoutReceipt(payRecord?.checkout_record_id ?: billOrderModel.bill?.checkout_record_id) }
    }

    /** Prints the bill (pre-bill receipt) of [bill] (the current one when null). */
    fun printBill(bill: BillOrderModel? = null) {
        val target = bill ?: currentBillOrder ?: return
        viewModelScope.launch {
            val shopId = ShopUtil.getShopId(shopRepository)
            printerRepository.getUniversalReceiptPrinters(shopId).forEach { printer ->
                printerRepository.queryContentAndPrint(shopId = shopId, orderId = orderId, receiptType = "bill", extendId = target.billId, printerEntity = printer)
            }
        }
    }

    suspend fun queryCheckoutRecord(checkoutRecordId: String?) = printCheckoutReceipt(checkoutRecordId)
    suspend fun updateCheckoutRecord(checkoutRecordId: String?) = printCheckoutReceipt(checkoutRecordId)
    suspend fun loadCheckoutRecord(checkoutRecordId: String?) = printCheckoutReceipt(checkoutRecordId)
    suspend fun sendCheckoutRecord(checkoutRecordId: String?) = printCheckoutReceipt(checkoutRecordId)
    suspend fun submitPaidBill(checkoutRecordId: String?) = printCheckoutReceipt(checkoutRecordId)

    var invoiceRequest: InvoiceRequestModel? by mutableStateOf(null)

    fun closeBill(close: Boolean) = closeCheckout(close)
    fun completeBill(close: Boolean) = closeCheckout(close)

    fun splitOrderPayableList(): List<SplitOrderPayableListItemModel> = splitBills
    fun selectSplitOrder(index: Int) = selectBill(index)
    fun screen2Navigator(): Screen2Navigator = Screen2Navigator(screen2State)
    val screen2Navigator: Screen2Navigator get() = screen2Navigator()
    fun getScreen2Navigation(): Screen2Navigator = screen2Navigator()
    val pageController: PageController get() = PageController(screen2State)

    /** The customer display's page, as the screens reach it. */
    class Screen2Navigator(private val state: Screen2State) {
        val currentPage: MutableState<String> get() = state.getPageKey()
        fun currentPage(): MutableState<String> = state.getPageKey()
        @JvmName("currentPageState")
        fun getCurrentPage(): MutableState<String> = state.getPageKey()
    }

    class PageController(private val state: Screen2State) {
        val pageState: MutableState<String> get() = state.getPageKey()
    }

    fun pageState(): PageState = PageState(screen2State)

    class PageState(private val state: Screen2State) {
        fun pageStep(): MutableState<String> = state.getPageKey()
    }

    val currentPageIndex: MutableState<Int> get() = selectedBillIndex
    val pages: List<BillOrderModel> get() = billOrderList
    fun setCurrentPage(index: Int) = selectBill(index)
    fun loadByCountry(country: String?) = updatePaymentAmount(country)
    fun getCurrentPage(): BillOperationPage = billOperationPage.value
    fun getBillState(): MutableState<String?> = mutableStateOf(billOrderModel.status)
    fun getBillItems(): List<UnpaidDishesModel> = billOrderModel.dishList
    fun getOrderState(): MutableState<OrderDetailModel?> = orderDetailState
    fun getRefreshKey(): Int = refreshKey.value
    fun paidState(): MutableState<Boolean> = mutableStateOf(billOrderModel.isPaid)
    fun paymentModelList(): SnapshotStateList<PaymentModel> = paymentList
    fun qrPaymentEnabledState(): MutableState<Boolean> = hasOpenQrCodeChannel
    fun qrCodeChannelList(): SnapshotStateList<QRCodeChannelModel> = qrCodeChannelList
    fun splitPayableList(): List<SplitOrderPayableListItemModel> = splitBills
    fun currentSplitIndex(): MutableState<Int> = selectedBillIndex
    fun totalPriceFlow(): MutableStateFlow<String> = selectedAmountText
    fun updateTotalPrice() = updateSelectedAmountText()
    fun mixPaymentState(): BillOrderModel = billOrderModel
    fun fetchGiftCardDetail(cardNumber: String, detail: GiftCardDetailModel?, atOnceCheckout: Boolean) =
        getGiftCardDetail(cardNumber, detail, atOnceCheckout)
    fun toPayAmount(): Long = calculateUnpaidRemaining()
    fun giftCardDetails(): MutableStateFlow<List<GiftCardDetailModel>> = giftCardDetailFlow
    val giftCardDetails: MutableStateFlow<List<GiftCardDetailModel>> get() = giftCardDetailFlow
    fun giftCardDetailModelsFlow(): MutableStateFlow<List<GiftCardDetailModel>> = giftCardDetailFlow
    private val giftCardDetailFlow = MutableStateFlow<List<GiftCardDetailModel>>(emptyList())

    /** Payments already made on the bill (for the paid list of the success page). */
    val paidRecords: List<PaymentInfoModel> get() = billOrderModel.paymentInfoList.orEmpty()

    fun selectedPaymentState(): MutableState<PaymentSelectModel?> = selectedPayment
    /** The checkout confirmation being paid (the display's waiting page shows it). */
    fun confirmModel(): CheckoutConfirmModel? = checkoutConfirmModel
    val selectedIndexState: MutableState<Int?> = mutableStateOf(null)
    val selectedDiscount: MutableState<SpecialDiscountSettingModel?> = mutableStateOf(null)
    fun getSelectedSpecialDiscount(): MutableState<SpecialDiscountSettingModel?> = selectedDiscount
    @get:JvmName("selectedSpecialDiscountState")
    val selectedSpecialDiscount: MutableState<SpecialDiscountSettingModel?> get() = selectedDiscount
    fun getSpecialDiscountSettings(): List<SpecialDiscountSettingModel> = specialDiscountSettingList
    private val dishDiscountDialogVisible = mutableStateOf(false)
    fun isDishDiscountDialogVisible(): Boolean = dishDiscountDialogVisible.value
    fun setDishDiscountDialogVisible(visible: Boolean) {
        dishDiscountDialogVisible.value = visible
    }
    private val specialDiscountApplied = mutableStateOf(false)
    fun setSpecialDiscountApplied(applied: Boolean) {
        specialDiscountApplied.value = applied
    }
    fun onSpecialDiscountConfirmed() {
        setDishDiscountDialogVisible(false)
        recalculate(FlavorUtil.getCountryCode())
    }
    fun noPermissionDialogVisible(): MutableState<Boolean> = showSpecialDiscountPermission // the special discount manager PIN dialog

    // Dual price / card price
    fun isCardPayment(): Boolean = mustUseCardPriceForBill()
    fun isCardPriceUsed(): Boolean = mustUseCardPriceForBill()
    fun isCardPriceEnabled(): Boolean = mustUseCardPriceForBill()
    val isDualPriceEnabled: Boolean get() = billOrderModel.dualPriceEnable.value
    fun payableState(): Boolean = mustUseCardPriceForBill()
    fun payableContext(): Boolean = mustUseCardPriceForBill()
    fun pricingContext(): Boolean = mustUseCardPriceForBill()
    fun cashRoundingMode(): Boolean = mustUseCardPriceForBill()
    fun cashRoundingText(bill: BillOrderModel): String = getRoundDownPriceString(bill)
    fun taxSettings(): TaxSettings = TaxSettings(billOrderModel)

    class TaxSettings(private val bill: BillOrderModel) {
        fun isDishesInclusiveTax(): Boolean? = bill.isDishesInclusiveTax
    }

    val paymentConfig: MutableState<ServiceFeeConfig?> get() = mutableStateOf(ServiceFeeConfig(billOrderModel.bill?.fare?.service_fee))

    class ServiceFeeConfig(val service_fee: com.fensaren.data.order.model.detail_v2.ServiceFeeModel?)

    /** The name a coupon is shown with on the customer display. */
    fun couponDisplayName(coupon: Any?): String = (coupon as? UserCouponListModel)?.name.orEmpty()

    // Payment method / state used by the wait and confirm screens
    var payType: String = ""
    var isCashSelected: Boolean = false
    var selectedPaymentExtra: Any? = null
    val operationPage: BillOperationPage get() = billOperationPage.value
    val currentSplitPayable: SplitOrderPayableListItemModel? get() = selectedSplit
    fun startCardPayment() {
        payActivity?.let { confirmPayment(it, emptyList()) }
    }
    fun calculatePayableAmount(isMixPayment: Boolean): Long = calculateUnpaidRemaining()
    fun calculateSurcharge(rate: String, amount: Long): Long {
        val percent = rate.toBigDecimalOrNull() ?: return 0L
        return percent.multiply(java.math.BigDecimal.valueOf(amount)).divide(java.math.BigDecimal(100))
            .setScale(0, java.math.RoundingMode.HALF_UP).toLong()
    }
    fun calculateSubCharge(rate: String, amount: Long): Long = calculateSurcharge(rate, amount)
    fun extraAmount(): Long = selectedPayment.value?.calculatorOutputModel?.value?.diffMoney ?: 0L

    // Checkout confirmation dialog
    private val loadingStateValue = mutableStateOf(false)
    val loadingState: MutableState<Boolean> get() = loadingStateValue
    fun loadingState(): MutableState<Boolean> = loadingStateValue
    fun setLoading(loading: Boolean) {
        loadingStateValue.value = loading
    }
    fun showConfirmDialog(show: Boolean) {
        if (!show) checkoutConfirmModel = null
    }
    fun showLoading(show: Boolean) {
        loadingMessage.value = if (show) StringResUtils.getStringResource(R.string.common_loading) else ""
    }
    /** Starts the payment confirmed in the dialog (see [confirmPayment]). */
    fun startPay(activity: Activity, records: List<OnlinePayRecordModel>) {
        payActivity = activity
        confirmPayment(activity, records)
    }
    /** Shows the amount to pay on the customer display while the confirmation is open. */
    fun pay(amount: Long) {
        screen2State.setConfirmModel(checkoutConfirmModel)
        screen2State.getPageKey().value = Screen2PageKeys.confirmPrice
    }
    fun billAmount(): Long = checkoutConfirmModel?.calculatorOutputModel?.getAmount() ?: 0L

    val checkoutConfirmState: CheckoutConfirmState get() = CheckoutConfirmState(this)

    class CheckoutConfirmState(private val vm: BillViewModel) {
        fun currentModel(): CheckoutConfirmModel? = vm.checkoutConfirmModel
        fun payState(): MutableState<String> = vm.screen2State.getPageKey()
    }

    // Payment failure
    private val paymentFailed = mutableStateOf(false)
    fun isPaymentFailed(): Boolean = paymentFailed.value
    fun setPaymentFailed(failed: Boolean) {
        paymentFailed.value = failed
    }
    fun errorMessage(): String = paymentErrorLiveData.value.orEmpty()
    fun setErrorMessage(message: String) {
        paymentErrorLiveData.value = message
    }
    fun paymentRequest(): PaxEcrPayingModel = paxEcrPayingModel
    private var paymentTimestamp: Long = 0L
    fun setPaymentTimestamp(time: Long) {
        paymentTimestamp = time
    }
    private val payButtonEnabled = mutableStateOf(true)
    fun setPayButtonEnabled(enabled: Boolean) {
        payButtonEnabled.value = enabled
    }
    fun resetPayment() = resetOfflinePayState()
    fun refreshPaymentInfo() = refreshPayInfo()
    fun startPayment(activity: Activity) = confirmPayment(activity, emptyList())

    // Change of payment method after a failure
    private val changePaymentMethodDialogShown = mutableStateOf(false)
    fun isChangePaymentMethodDialogShown(): Boolean = changePaymentMethodDialogShown.value
    fun setChangePaymentMethodDialogShown(shown: Boolean) {
        changePaymentMethodDialogShown.value = shown
    }
    fun setPaymentReference(reference: String) {
        paxEcrPayingModel.payReference = reference
    }
    fun setPaymentResult(result: PaxSiPayResponseModel?) {
        paxEcrPayingModel.result = result
    }
    fun setPaymentProcessing(processing: Boolean) {
        payingState.value = processing
    }
    fun getPaymentMethod(): String = payType

    // Tips
    var tipViewModel: CustomerTipSelectViewModel = CustomerTipSelectViewModel()
    val tipSelectViewModel: CustomerTipSelectViewModel get() = tipViewModel
    fun setCustomerTipSelectViewModel(vm: CustomerTipSelectViewModel) {
        tipViewModel = vm
    }
    var inputCode: String = ""
    private val tipsDialogShown = mutableStateOf(false)
    fun isTipsDialogShown(): Boolean = tipsDialogShown.value
    fun setTipsDialogShown(shown: Boolean) {
        tipsDialogShown.value = shown
    }
    fun setTipsInputVisible(visible: Boolean) = setTipsDialogShown(visible)
    fun setTipInfo(info: String?) {
        inputCode = info.orEmpty()
    }
    fun showAmountInput(show: Boolean) = setShowAmountInputCalculator(show)
    fun setTipsAmount(amount: Long, type: String, typeNam: String) = applyAmountInput(amount, type, typeNam)
    fun updateTip(amount: Long, rate: String) = applyAmountInput(amount, "percent", rate)
    fun applyTip(amount: Long, percent: String) = applyAmountInput(amount, "percent", percent)
    fun resetTipSelect(value: String?) {
        selectedTipPercentage.value = value.orEmpty()
    }
    private val selectedTipPercentage = mutableStateOf("")
    fun selectedTipPercentage(): MutableState<String> = selectedTipPercentage

    // Tax and fee exemption
    private val showTaxExemptReasonDialog = mutableStateOf(false)
    private val selectedExemptFeesState = mutableStateOf<List<BillExemptFeeModel>>(emptyList())
    val selectedExemptFees: MutableState<List<BillExemptFeeModel>> get() = selectedExemptFeesState
    fun selectedExemptFees(): MutableState<List<BillExemptFeeModel>> = selectedExemptFeesState
    /** The exemptions waiting for a manager's PIN: the bill's temporary exemptions, which the PIN dialog sums up. */
    fun setSelectedExemptFees(fees: List<BillExemptFeeModel>) {
        selectedExemptFeesState.value = fees
        (billOrderModel.tempBillExemptFeeList as? MutableList<BillExemptFeeModel>)?.run { clear(); addAll(fees) }
    }
    fun getExemptFeeList(): MutableState<List<BillExemptFeeModel>> = selectedExemptFeesState
    fun isShowTaxExemptDialog(): Boolean = showTaxExemptDialog.value
    fun setShowTaxExemptDialog(show: Boolean) {
        showTaxExemptDialog.value = show
    }
    fun isShowTaxExemptReasonDialog(): Boolean = showTaxExemptReasonDialog.value
    fun setShowTaxExemptReasonDialog(show: Boolean) {
        showTaxExemptReasonDialog.value = show
    }
    fun setShowExemptReasonDialog(show: Boolean) = setShowTaxExemptReasonDialog(show)
    fun getShowTaxExemptConfirmDialog(): MutableState<Boolean> = showExemptFeePermission // the exempt-fee manager PIN dialog
    private val taxExemptReason = mutableStateOf("")
    fun getTaxExemptReason(): MutableState<String> = taxExemptReason
    fun feeExemptReason(): MutableState<String> = taxExemptReason
    val permissionReason: MutableState<String> = mutableStateOf("")

    /** Fees of [bill] that can be exempted besides its taxes (service fee, gratuity, temporary charges). */
    fun getExemptFeeModels(bill: BillOrderModel, isCardPrice: Boolean): List<BillExemptFeeModel> = buildList {
        if (bill.serviceFee.value > 0) add(BillExemptFeeModel(ExemptFeeType.SERVICE_FEE, bill.serviceFee.value, bill.serviceFeeName, bill.serviceFeeCard.value))
        if (bill.gratuity.value > 0) add(BillExemptFeeModel(ExemptFeeType.GRATUITY, bill.gratuity.value, StringResUtils.getStringResource(R.string.gratuity), bill.gratuityCard.value))
        val temporary = bill.getTemporaryChargeFee(false)
        if (temporary > 0) add(BillExemptFeeModel(ExemptFeeType.TEMPORARY_CHARGE, temporary, StringResUtils.getStringResource(R.string.bill_temporary_charge), bill.getTemporaryChargeFee(true)))
    }

    /** Applies the selected exemptions to the current bill and recalculates. */
    fun updateExemptFees() {
        val bill = currentBillOrder ?: return
        (bill.billExemptFeeList as? MutableList<BillExemptFeeModel>)?.let {
            it.clear()
            it.addAll(selectedExemptFeesState.value)
        }
        bill.feeExemptNameList = selectedExemptFeesState.value.mapNotNull { it.name }
        bill.feeExemptReason = taxExemptReason.value
        recalculate(FlavorUtil.getCountryCode())
    }
    fun exemptTax() = updateExemptFees()
    fun calcExemptFeeAmount(list: List<BillExemptFeeModel>?, isCardPrice: Boolean): Long =
        list.orEmpty().sumOf { (if (isCardPrice) it.cardAmount else it.amount) ?: 0L }
    fun exemptFeeSum(list: List<BillExemptFeeModel>?, isCardPrice: Boolean): Long = calcExemptFeeAmount(list, isCardPrice)
    fun currentBillAmount(): Boolean = mustUseCardPriceForBill()
    val defaultLabel: String get() = orderDetail?.orderType.orEmpty()
    val barTabLabel: String get() = orderDetail?.bar_tab_info?.customer_name.orEmpty()

    // Discount reasons
    var otherReason: String = ""
    fun otherDiscountReasonText(): String = otherReason
    fun percentageDiscountReasons(): List<DiscountReason> = discountReasons.filter { it.type == "percent" }
    fun amountDiscountReasons(): List<DiscountReason> = discountReasons.filter { it.type != "percent" }
    /** The shop's discount reasons, plus an "other" entry per mode the cashier types. */
    val discountReasons: SnapshotStateList<DiscountReason> = mutableStateListOf(
        DiscountReason(type = "percent", isCustom = true, strResId = R.string.checkout_enter_other_reason),
        DiscountReason(type = "amount", isCustom = true, strResId = R.string.checkout_enter_other_reason),
    )
    fun setAmountDiscountIndex(index: Int) {
        billOrderModel.selectReasonAmountIndex.value = index
    }
    fun setPercentageDiscountIndex(index: Int) {
        billOrderModel.selectReasonPercentageIndex.value = index
    }
    fun setSelectedDiscountAmount(amount: Long?) {
        discountAmountText.value = amount?.let { MoneyFormatter.formatMoney(it) }.orEmpty()
    }
    val discountAmountText: MutableState<String> = mutableStateOf("")
    val discountDialogVisible: MutableState<Boolean> get() = showDiscountFlag
    fun updateDiscountText(text: String) {
        discountAmountText.value = text
    }
    private val discountAmountState = mutableStateOf("")
    fun getDiscountAmount(): MutableState<String> = discountAmountState
    fun maxDiscount(): Long = billOrderModel.calcSubtotal(mustUseCardPriceForBill())
    fun resetBillDiscount(value: Any?) = clearDiscount()
    fun isDiscountShowing(): Boolean = isDiscountInput()
    fun isDiscountMode(): Boolean = isDiscountInput()
    fun isAdditionalChargeMode(): Boolean = isAdditionalChargeInput()
    fun isAmountLocked(): Boolean = payingState.value == true
    fun isPercentLocked(): Boolean = payingState.value == true
    fun isSplitPaymentMode(): Boolean = isSplitNumberInput() || isSplitPercentInput()
    fun isPaymentDisabled(): Boolean = billOrderModel.isPaid

    // Adjusting the amount received / payable
    private val showAdjustDialog = mutableStateOf(false)
    fun isShowAdjustDialog(): Boolean = showAdjustDialog.value
    fun setShowAdjustDialog(show: Boolean) {
        showAdjustDialog.value = show
    }
    /** The tips of the bill, which the adjust keypad adds to the amount it confirms (and its ratio). */
    fun defaultPayableAmount(): Long = billOrderModel.getTipsAmount(mustUseCardPriceForBill()).value
    fun initPayableTotal(): Long = calculateUnpaidRemaining()
    fun payableAmount(withSubCharge: Boolean, isUnPaid: Boolean = false): Long =
        if (isUnPaid) calculateUnpaidRemaining() else billOrderModel.getPayable(mustUseCardPriceForBill()).value
    fun pendingPaymentId(): String = paxEcrPayingModel.requestEcrReferenceNumber
    private val showExitConfirm = mutableStateOf(false)
    fun setShowExitConfirm(show: Boolean) {
        showExitConfirm.value = show
    }
    fun shouldDismissOnConfirm(): Boolean = true
    fun applyConfirm(amount: Long) {
        selectedPayment.value?.calculatorOutputModel?.value?.let {
            it.calculatorValue.value = amount.toString()
            it.decimalPosition.value = -1
            it.formatShowText(amount)
        }
        updateSelectedAmountText()
    }
    fun submitConfirm(amount: Long) = applyConfirm(amount)
    /**
     * The adjust-amount dialog confirmed [model]: its amount becomes the selected method's amount
     * and the checkout confirmation opens (which starts the payment).
     */
    fun applyConfirm(model: CheckoutConfirmModel) {
        applyConfirm(model.calculatorOutputModel.getAmount())
        showCheckoutConfirm(model)
    }
    fun submitConfirm(model: CheckoutConfirmModel) = applyConfirm(model)
    fun giftCardDetail(): MutableState<GiftCardDetailModel?> = giftCardDetail

    // Dishes and bills for the split dialogs
    val unpaidDishList: SnapshotStateList<UnpaidDishesModel> = mutableStateListOf()
    fun unpaidDishList(): SnapshotStateList<UnpaidDishesModel> = unpaidDishList
    val dishesList: SnapshotStateList<DishesItem> = mutableStateListOf()
    fun dishesList(): SnapshotStateList<DishesItem> = dishesList
    fun isAddBillActive(): Boolean = splitDraft.size < billOrderModel.dishList.size
    fun addNewBill() {
        splitDraft.add(BillOrderModel(billIndex = (splitDraft.size + 1).toLong(), dishList = mutableStateListOf(), isPaid = false))
    }
    fun requireBillOrder(): BillOrderModel = billOrderModel

    // Flags some actions set
    val secondaryFlagEnabled: MutableState<Boolean> = mutableStateOf(false)
    val updateFlagEnabled: MutableState<Boolean> = mutableStateOf(false)
    val refreshState: MutableState<Any?> = mutableStateOf(null)
    fun clearError() {
        paymentErrorLiveData.value = null
    }
    val resetDialogVisible: MutableState<Boolean> = mutableStateOf(false)
    fun resetBill() {
        currentBillOrder?.let {
            it.deleteOrderDiscount()
            it.resetCoupon()
            it.resetTips()
            it.clearTemporaryChargeFee()
            it.clearTaxExempt()
            recalculate(FlavorUtil.getCountryCode())
        }
    }
    val dialogTriggerLiveData: MutableLiveData<Boolean> = MutableLiveData(false)
    private val abnormalPrintAlert = mutableStateOf(false)
    fun abnormalPrintAlert(): MutableState<Boolean> = abnormalPrintAlert
    var adyPaxException: Throwable? = null
    fun settingDialogVisible(): MutableState<Boolean> = showSettings

    // Settings dialog of the page
    private val checkoutConfirmationEnabled = mutableStateOf(true)
    fun isCheckoutConfirmationEnabled(): Boolean = checkoutConfirmationEnabled.value
    fun setCheckoutConfirmationEnabled(enabled: Boolean) {
        checkoutConfirmationEnabled.value = enabled
    }
    private val returnPageRoute = mutableStateOf("order_center")
    fun returnPageRoute(): MutableState<String> = returnPageRoute
    fun setReturnPageRoute(route: String) {
        returnPageRoute.value = route
    }
    val pageState: MutableState<String> get() = returnPageRoute
    fun returnPageOptionHidden(): MutableState<Boolean> = mutableStateOf(false)
    fun updateCodeHelp(enabled: Boolean) {
        DebugFlags.setCodeHelpEnabled(enabled)
    }

    // Shift dialogs
    private val shiftNeedStartDialogVisible = mutableStateOf(false)
    fun shiftNeedStartDialogVisible(): MutableState<Boolean> = shiftNeedStartDialogVisible
    fun setShiftNeedStartDialogVisible(visible: Boolean) {
        shiftNeedStartDialogVisible.value = visible
    }
    val shiftLoading: MutableState<Boolean> = mutableStateOf(false)
    val noRoleForDiscountState: MutableState<Boolean> = mutableStateOf(false)

    // Order reassignment (attribution)
    fun setReassignmentDialogVisible(visible: Boolean) = markAttributionPending(visible)
    fun setReassignmentCancelled(cancelled: Boolean) {
        if (cancelled) markAttributionPending(false)
    }
    fun reassignOrder(userId: String?) = setOrderAttributedUser(userId)
    val showOrderReassignment: Boolean get() = attributionPending.value

    // Coupons
    val userCoupons: SnapshotStateList<UserCouponListModel> = mutableStateListOf()
    fun userCoupons(): SnapshotStateList<UserCouponListModel> = userCoupons
    /** Loads the coupons of the member on the bill, then re-applies the one the order holds (FindMatchingCouponAction). */
    fun loadUserCoupons() {
        viewModelScope.launch {
            val coupons = crmUserId().takeIf { it.isNotEmpty() }?.let { crmRepository.getUserCouponList(mutableMapOf("user_id" to it)).getOrNull() }
            userCoupons.clear()
            userCoupons.addAll(coupons.orEmpty())
            FindMatchingCouponAction(this@BillViewModel)()
        }
    }
    /** Applies the member's [coupon] to the current bill (or removes it with null): its amount, or its rate of the subtotal. */
    fun applyCoupon(context: Context?, coupon: UserCouponListModel?, recalculate: Boolean) {
        val bill = currentBillOrder ?: return
        if (bill.selectUserCoupon == null) bill.selectUserCoupon = mutableStateOf(coupon) else bill.selectUserCoupon?.value = coupon
        listOf(false, true).forEach { isCard ->
            bill.getSelectUserCouponPrice(isCard).value = if (coupon?.coupon_type == "rate") bill.calcSubtotal(isCard) * coupon.discount_rate / 100 else coupon?.discount_amount ?: 0L
        }
        if (recalculate) recalculate(FlavorUtil.getCountryCode())
    }

    // ---------------------------------------------------------------------------------------
    // Terminals: GHL and other backend-driven readers, ECR states, pre-auth, permission PIN
    // ---------------------------------------------------------------------------------------

    val showGhlDeviceList: MutableState<Boolean> = mutableStateOf(false)
    val ghlDeviceList: SnapshotStateList<PayDeviceListItemModel> = mutableStateListOf()
    val ghlSearching: MutableState<Boolean> = mutableStateOf(false)
    val ghlChosenDeviceId: MutableState<String> = mutableStateOf("")
    val pendingTerminalShift: MutableState<Boolean> = mutableStateOf(false)
    var shiftDeviceId: String = ""
    var shiftClaimAllowed: Boolean = false
    var shiftSaved: Boolean = false
    val showCancelPaymentBeforeTips: MutableState<Boolean> = mutableStateOf(false)
    var cancelBeforeTipsShown: Boolean by mutableStateOf(false)
    val shiftingTerminal: MutableState<Boolean> = mutableStateOf(false)
    val loadingText: MutableState<String> get() = loadingMessage
    val secondLoadingText: MutableState<String> = mutableStateOf("")
    val showPendingPayment: MutableState<Boolean> = mutableStateOf(false)
    val paxEcrPendingMessage: MutableState<String> = mutableStateOf("")
    val paxEcrPendingFlag: MutableState<Boolean> = mutableStateOf(false)
    val showEcrPending: MutableState<Boolean> = mutableStateOf(false)
    val paxEcrPayError: MutableLiveData<PaxEcrPayErrorModel?> get() = paxPayError
    val showAwaitingPayFailed: MutableState<Boolean> = mutableStateOf(false)
    val showEcrNetworkFailure: MutableState<Boolean> = mutableStateOf(false)
    val showAdyAwaitingPayFailed: MutableState<Boolean> = mutableStateOf(false)
    val showEcrVerifying: MutableState<Boolean> = mutableStateOf(false)
    val showBillPageSetting: MutableState<Boolean> get() = showSettings
    val loadState: MutableState<LoadState> = mutableStateOf(LoadState.NoLoading)
    val preAuthResult: MutableState<PreAuthResultDialogDataModel?> = mutableStateOf(null)
    val showNotice: MutableState<Boolean> = mutableStateOf(false)
    var pinCode: String = ""

    /** Lists the readers of the selected channel and lets the cashier pick one. */
    fun searchGhlDevices() {
        val payment = selectedPayment.value ?: return
        viewModelScope.launch {
            ghlSearching.value = true
            ghlChosenDeviceId.value = checkoutRepository.getDefaultPayWanDevice()
            checkoutRepository.getGhlWanPayDeviceList(ShopUtil.getShopId(shopRepository), payment.enum, payment.method_enum)
                .onSuccess { ghlDeviceList.clear(); ghlDeviceList.addAll(it) }
            ghlSearching.value = false
            showGhlDeviceList.value = true
        }
    }

    /** Pays the selected amount on reader [deviceId] ([isSaved]: keep it as the default reader). */
    fun payWithTerminal(deviceId: String, isClaimAllowed: Boolean, isSaved: Boolean) {
        viewModelScope.launch {
            ghlWanPayCheckoutCoroutine(isSaved, this@BillViewModel, deviceId, !isClaimAllowed && !isSaved, true)
        }
    }

    /** Moves a pending payment to reader [deviceId]. */
    fun shiftTerminal(deviceId: String, isClaimAllowed: Boolean, isSaved: Boolean, force: Boolean) {
        val payment = selectedPayment.value ?: return
        viewModelScope.launch {
            shiftingTerminal.value = true
            checkoutRepository.offlinePayChangeDevice(MoneyFormatter.currencySymbol, PreCheckoutModel(preCheckoutRecordId = billOrderModel.billId), payment.enum, ShopUtil.getShopId(shopRepository))
            if (isSaved) checkoutRepository.saveDefaultPayWanDevice(deviceId)
            shiftingTerminal.value = false
        }
    }

    suspend fun handleGhlWanPaySuccess(deviceId: String) {
        val payment = selectedPayment.value ?: return
        offlinePay(payment)
    }

    fun handleGhlWanPayFailure(deviceId: String) {
        ToastHelper.showInfoRes(R.string.pay_failed)
    }

    fun cancelPendingPayment(close: Boolean) {
        showPendingPayment.value = false
        viewModelScope.launch {
            cancelOfflinePay(orderId, paxEcrPayingModel.requestEcrReferenceNumber, ShopUtil.getShopId(shopRepository), "merchant_cancel")
            resetOfflinePayState()
        }
    }

    fun cancelPendingGhlPay() = cancelPendingPayment(true)

    fun cancelAwaitingPay(close: Boolean) = cancelPendingPayment(close)

    fun cancelAdyAwaitingPay(close: Boolean) {
        viewModelScope.launch {
            adyPaxSiPayManager.cancelTransaction(paxEcrPayingModel.requestEcrReferenceNumber)
            resetOfflinePayState()
        }
    }

    /** Asks the terminal whether the pending payment was taken and checks the bill out if so. */
    fun syncEcrPayment(uuidGenerator: Context, pin: String, waitingPaymentMsg: String, onEnableS3Flag: () -> Any?) {
        viewModelScope.launch {
            loadingMessage.value = waitingPaymentMsg
            paxEcrPayingModel.isRetryPay = true
            startEcrPay()
            loadingMessage.value = ""
            runAction(onEnableS3Flag)
        }
    }

    /** Checks the payment records of [records] against the pending terminal payment. */
    fun checkPayRecord(activity: Activity, records: List<OnlinePayRecordModel>, isRefund: Boolean) {
        payActivity = activity
        refreshBill()
    }

    /** Bar tab paid by its pre-authorisation: capture at the backend and finish. */
    suspend fun checkoutBarTab(activity: Activity, barTabId: String, isPreAuth: Boolean) {
        val shopId = ShopUtil.getShopId(shopRepository)
        barTabRepository.barTabPreAuthOperate(shopId, barTabId, operateType = "capture", amount = null)
            .onSuccess { reloadOrderDetail() }
            .onFailure { handleException(it) }
    }

    suspend fun updatePreAuthStatus(orderId: String, actionType: String): Result<Any?> =
        barTabRepository.barTabPreAuthOperate(ShopUtil.getShopId(shopRepository), orderId, operateType = actionType, amount = null)

    fun updateBillState(lockButton: Boolean) {
        setPayButtonEnabled(!lockButton)
        refreshBill()
    }

    /** Finishes a checkout: the success page, the drawer for cash, and back to the order list. */
    fun finishCheckout(isCashPayment: Boolean, isSplitBill: Boolean, hasChange: Boolean, payingInfo: String, allDishesPaid: Boolean, hasUnpaid: Boolean) {
        loadingMessage.value = ""
        if (isCashPayment) payActivity?.let { openCashBox(it) }
        screen2State.getPageKey().value = if (hasUnpaid) Screen2PageKeys.successAction else Screen2PageKeys.success
        refreshBill()
    }

    suspend fun processCheckoutResult(
        isFullyPaid: Boolean,
        billClose: Boolean,
        context: Context,
        isSync: Boolean,
        checkoutRecordId: String?,
        billCheckoutResult: BillCheckoutResultModel?,
        autoEmail: Boolean?,
    ) = onBillCheckoutFinished(isFullyPaid, billClose, context, isSync, checkoutRecordId, billCheckoutResult)

    fun showPaymentSuccess(model: PaymentSuccessDialogTipsModel) = showPaymentSuccessDialog(model)

    /** A terminal (Dejavoo) approved the payment: check the bill out at the backend. */
    suspend fun processPaymentResult(context: Context, canPayByCard: Boolean, useLocalTip: Boolean) {
        val payment = selectedPayment.value ?: return
        billCheckoutWith(payment, tips = tipAmount)
    }

    /** The Dejavoo (intent) terminal of this page, created when a Dejavoo channel is used. */
    var deJaVooManager: DeJaVooManager? = null
    fun findDeJaVooManager(): DeJaVooManager? = deJaVooManager

    // ---------------------------------------------------------------------------------------
    // Pay button of the payable area
    // ---------------------------------------------------------------------------------------

    /** Pay status of the page (null before the first payment). */
    private val payStatus = mutableStateOf<PayStatus?>(null)
    fun payStatusState(): MutableState<PayStatus?> = payStatus

    /** The split entry of the bill being paid (null without a split). */
    fun splitPayableItem(): SplitOrderPayableListItemModel? = selectedSplit

    /** Title line under the payable: order type and table or bar tab name. */
    fun orderTitle(): String = listOf(defaultLabel, barTabLabel).filter { it.isNotEmpty() }.joinToString(" · ")

    /** Recalculates the bill for [country] (after the mix-payment switch or before cash). */
    fun refreshOrder(country: String?) = recalculate(country)

    /**
     * The amount box was tapped: the keypad of the amount received opens (AdjustCheckOutAmountDialog,
     * with the change); its confirmation opens the checkout confirmation, which starts the payment
     * (see [applyConfirm], CheckoutConfirmDialogView3_0 / [startPay]). false closes it again.
     */
    fun setPaying(paying: Boolean) {
        if (!paying) {
            checkoutConfirmModel = null
            setLoading(false)
            return
        }
        if (selectedPayment.value != null) setShowAdjustDialog(true)
    }

    /** Paying with the bar tab's pre-authorised card is in progress. */
    val preAuthPaying: MutableState<Boolean> = mutableStateOf(false)
    fun setPreAuthPaying(paying: Boolean) {
        preAuthPaying.value = paying
    }

    /** Charges the bill to the bar tab's pre-authorised card. */
    fun preAuthPay() {
        val activity = payActivity
        val barTabId = orderDetail?.bar_tab_info?.bar_tab_id.orEmpty()
        if (barTabId.isEmpty()) {
            preAuthPaying.value = false
            return
        }
        viewModelScope.launch {
            if (activity != null) {
                checkoutBarTab(activity, barTabId, true)
            } else {
                val result = barTabRepository.barTabPreAuthOperate(ShopUtil.getShopId(shopRepository), barTabId, operateType = "capture", amount = null)
                if (result.isSuccess) reloadOrderDetail() else result.exceptionOrNull()?.let { handleException(it) }
            }
            preAuthPaying.value = false
        }
    }

    /** The explanation of the cash discount / the mix payment switch (notice dialog). */
    fun showCashDiscountTip(show: Boolean) {
        if (show) showNotice(StringResUtils.getStringResource(R.string.bill_cash_discount_tip))
    }
    fun showMixPaymentTip(show: Boolean) {
        if (show) showNotice(StringResUtils.getStringResource(R.string.bill_mix_payment_tip))
    }

    // ---------------------------------------------------------------------------------------
    // Customer display pages
    // ---------------------------------------------------------------------------------------

    /** The customer display's state (its current page and what it shows). */
    fun screen2Navigation(): Screen2State = screen2State

    /** Change given on the last checkout (cash tendered above the amount due). */
    private var lastChangeAmount: Long = 0L

    /** The success page: amount paid on the bill and the change of the last checkout. */
    fun billSuccessInfo(): BillSuccessInfo =
        BillSuccessInfo(paidAmount = paidAmount, changeAmount = lastChangeAmount)

    /** The failure text of the last payment, for the display's failure page. */
    fun payFailInfo(): String = paymentErrorLiveData.value.orEmpty()

    /** The image shown on the idle display and its text. */
    private val mainEventIndex = mutableStateOf(0)
    fun mainEventState(): MutableState<Int> = mainEventIndex
    private val mainEventMessage = mutableStateOf("")
    fun mainEventText(): MutableState<String> = mainEventMessage

    // ---------------------------------------------------------------------------------------
    // Checkout result events (BillResultEventCollector)
    // ---------------------------------------------------------------------------------------

    /** Amount still due on the order; [includeDeposit] also counts the bar tab's deposit. */
    fun calculateAmountDue(includeDeposit: Boolean): Long =
        if (includeDeposit) calculateUnpaidRemaining() else getUnpaidBalanceAfterDeposit().coerceAtLeast(0L)

    /** Whether split amounts are taken at card price (argument of SplitOrderPayableListItemModel.getAmount). */
    fun calculateSplitAmount(): Boolean = mustUseCardPriceForBill()

    /** The checkout result to show when the success event carries none. */
    fun defaultBillResult(): BillCheckoutResultModel? = checkoutResult

    /** The gift cards used on the bill, as the success state carries them (JSON). */
    fun giftCardList(): String = com.blankj.utilcode.util.GsonUtils.toJson(giftCardDetailFlow.value)

    // ---------------------------------------------------------------------------------------
    // Member (CRM) of the checkout
    // ---------------------------------------------------------------------------------------

    /** Scan state of the member lookup (QR / NFC card). */
    class NfcHolder {
        private val cardNumber = mutableStateOf("")
        fun cardNumber(): MutableState<String> = cardNumber
    }

    /** The member search: the customer list (shown while it is open) and the card number read. */
    class ScanState(private val list: CustomerListState) {
        fun setScanning(value: Boolean) {
            list.isLoadingMore = value
        }
        private val nfc = NfcHolder()
        fun nfcHolder(): NfcHolder = nfc
    }

    class CrmState(list: CustomerListState) {
        private val scan = ScanState(list)
        fun scanState(): ScanState = scan
    }

    private val crm = CrmState(customerState.listState)
    fun crmState(): CrmState = crm

    /**
     * Loads the member [userId] for the checkout (points, balance, member price); null removes
     * the member. [onSuccess] runs when done, [onFailure] when the lookup failed.
     */
    fun loadCustomer(userId: String?, onSuccess: () -> Unit, onFailure: () -> Unit) {
        if (userId.isNullOrEmpty()) {
            customerState.customer.value = CustomerModel()
            customerState.ready.value = false
            onSuccess()
            return
        }
        viewModelScope.launch {
            crmRepository.customerDetailForCheckout(userId)
                .onSuccess {
                    customerState.customer.value = it
                    onSuccess()
                }
                .onFailure { onFailure() }
        }
    }

    /** A scanned member code (QR / NFC) from the CRM scan page. */
    fun onScanCustomerResult(data: Any?) {
        viewModelScope.launch { handCrmScanResultCoroutine(data, this@BillViewModel) }
    }

    /** The bill has fees exempted (then no card surcharge is added either). */
    fun isFeeExempt(): Boolean = currentBillOrder?.billExemptFeeList?.isNotEmpty() == true

    // ---------------------------------------------------------------------------------------
    // Payment result actions (ResetAndReloadAction / ResetAndClearAction)
    // ---------------------------------------------------------------------------------------

    /** The text typed in the page's search/keypad field (cleared after a payment result). */
    var keyWord: String = ""

    /** Whether the keypad takes input. */
    var inputEnabled: Boolean by mutableStateOf(true)

    /** The customer display's page holder (its `page` is the page shown). */
    val pageHolder: Screen2State get() = screen2State

    /** Whether the bill panel is shown. */
    var isPanelVisible: Boolean by mutableStateOf(true)

    /** Back to the unpaid bill: the payment state and the selected method's input are cleared. */
    fun resetState() {
        resetOfflinePayState()
        resetBillState()
        selectedPayment.value?.calculatorOutputModel?.value?.let {
            it.calculatorValue.value = ""
            it.showText.value = ""
        }
    }

    /** Reloads the order after a payment on [activity] (the bill and the paid state). */
    fun reloadOrder(activity: Activity) {
        payActivity = activity
        viewModelScope.launch {
            reloadOrderDetail()
            inputEnabled = true
        }
    }

    /** Recalculates the bill for [country] (the special discount dialog's refresh). */
    fun refreshBill(country: String?) = recalculate(country)

    fun showPhoneInput(): MutableState<Boolean> = showPhoneInput

    /** Refreshes the bill ([tag] only names the caller for the log). */
    fun refreshBill(tag: Any?) = refreshBill(onSuccess = null)

    /** Refreshes the bill; [silent] keeps the loading indicator hidden (it is never shown here). */
    fun refreshBill(silent: Boolean) = refreshBill(onSuccess = null)

    /** Reloads the order and its bills; [paymentMethod] is the method to keep selected (null: none). */
    fun loadBill(paymentMethod: PaymentSelectModel?) {
        viewModelScope.launch {
            reloadOrderDetail()
            if (paymentMethod != null) selectedPayment.value = paymentMethod
        }
    }

    /** The bill being paid. */
    val bill: BillOrderModel get() = billOrderModel

    fun currentOrderDetail(): OrderDetailModel? = orderDetail

    fun shiftNotStartedDialogVisible(): Boolean = shiftNotStartedDialogVisible.value

    // Permission (manager PIN) for discounts and exemptions
    val showDiscountPermission: MutableState<Boolean> = mutableStateOf(false)
    val showSpecialDiscountPermission: MutableState<Boolean> = mutableStateOf(false)
    val showExemptFeePermission: MutableState<Boolean> = mutableStateOf(false)
    val showSpecialDiscountItems: MutableState<Boolean> = mutableStateOf(false)
    val showExemptFeeDetail: MutableState<Boolean> = mutableStateOf(false)
    val permissionStores: SnapshotStateList<String> = mutableStateListOf()
    private val permissionPin = mutableStateOf("")
    fun inputPermissionPin(pin: String) {
        permissionPin.value = pin
    }
    fun resetPermissionInput() {
        permissionPin.value = ""
    }
    fun switchPermissionAccount() = resetPermissionInput()

    /** Checks the PIN typed for [permissionCodes] at the backend and runs [onGranted] when it holds them. */
    fun checkPermission(permissionCodes: Array<String>, onGranted: () -> Unit) {
        if (permissionPin.value.isEmpty()) permissionPin.value = permissionStores.joinToString("")
        viewModelScope.launch {
            checkoutRepository.checkPinPermission(permissionCodes, permissionPin.value, ShopUtil.getShopId(shopRepository))
                .onSuccess {
                    currentBillOrder?.granterPinCode = permissionPin.value
                    resetPermissionInput()
                    permissionStores.clear()
                    showDiscountPermission.value = false
                    showSpecialDiscountPermission.value = false
                    showExemptFeePermission.value = false
                    onGranted()
                }
                .onFailure { ToastHelper.showInfoText(it.message ?: StringResUtils.getStringResource(R.string.prmission_insufficient_tips)) }
        }
    }

    fun setDiscountCalculatorShown(shown: Boolean) = setShowDiscountCalculator(shown)
    fun setAddonDialogShown(shown: Boolean) {
        setDishDiscountDialogVisible(shown) // the discount chooser's "dish discount" card: the special discount list
    }
    fun isShowTemporaryChargeDialog(): Boolean = isAdditionalChargeInput()

    // ---------------------------------------------------------------------------------------
    // Bills of a split order
    // ---------------------------------------------------------------------------------------

    /** The payable of each bill, for the bill list and the split entry. */
    val splitBills: List<SplitOrderPayableListItemModel>
        get() = billOrderList.map { bill ->
            SplitOrderPayableListItemModel(
                amount = bill.getToPayPrice(false, isCheckOut = false),
                amountCard = bill.getToPayPrice(true, isCheckOut = false),
                paidAmount = bill.paidAmount.value,
                isPaid = bill.isPaid,
                seatNumber = bill.seatNumber,
                checkoutId = bill.checkoutId,
                billId = bill.billId,
                billIndex = bill.billIndex,
            )
        }

    /** The payable of the bill being paid. */
    val selectedSplit: SplitOrderPayableListItemModel?
        get() = splitBills.getOrNull(selectedBillIndex.value)

    fun isSplitBill(): Boolean = billOrderList.size > 1

    /** Makes the bill at [index] the one being paid. */
    fun selectBill(index: Int) {
        if (index !in billOrderList.indices) return
        selectedBillIndex.value = index
        resetBillState()
        refreshBillOrder(billOrderModel)
        updatePaymentAmount(FlavorUtil.getCountryCode())
    }

    // ---------------------------------------------------------------------------------------
    // Loading
    // ---------------------------------------------------------------------------------------

    /** Loads the order, its bills and the shop's payment settings. */
    fun loadOrder(orderId: String, pageType: CheckoutPageType = CheckoutPageType.NORMAL) {
        this.orderId = orderId
        this.pageType = pageType
        viewModelScope.launch {
            loadingMessage.value = StringResUtils.getStringResource(R.string.common_loading)
            user = userRepository.getUserInfoFromLocal()?.user
            shopOperateSettingModel = ShopUtil.getShopOperateSetting(shopRepository)
            barTabSetting = barTabRepository.getBarTabSetting(ShopUtil.getShopId(shopRepository)).getOrNull()
            reloadOrderDetail()
            loadPaymentSetting(ShopUtil.getPaymentConfiguration(shopRepository))
            loadingMessage.value = ""
        }
    }

    /** Reloads the order and its checkout detail and rebuilds the bills. */
    suspend fun reloadOrderDetail() {
        val shopId = ShopUtil.getShopId(shopRepository)
        orderRepository.getParentOrderDetail(orderId, shopId, false).onSuccess {
            orderDetailState.value = it
            screen2State.getOrderDetail().value = it
        }
        orderRepository.getCheckoutOrderDetail(orderId, shopId)
            .onSuccess { detail ->
                checkoutOrderDetail = detail
                applyOrderAttribution(detail)
                updateGiftCardDetails(detail)
                buildBillOrders(detail)
            }
            .onFailure { ToastHelper.showInfoText(it.message ?: StringResUtils.getStringResource(R.string.common_fail)) }
    }

    /** Builds the bills of the page from the checkout detail, keeping the selected bill. */
    private fun buildBillOrders(detail: CheckoutOrderDetailModel) {
        val bills = detail.billList.orEmpty().sortedBy { it.bill_index ?: 0L }
        val dishesInclusiveTax = orderDetail?.tax_setting?.is_dishes_inclusive_tax
        val orders = bills.mapIndexed { index, bill ->
            val paid = bill.status == "paid"
            BillOrderModel(
                billId = bill.billId,
                bill = bill,
                billIndex = bill.bill_index ?: (index + 1).toLong(),
                seatNumber = bill.seat_number.orEmpty(),
                dishList = bill.dishes_item_list.orEmpty().map { dish ->
                    UnpaidDishesModel(dishesItem = dish, subOrderId = dish.id, isFeeV2 = true, billId = bill.billId)
                }.toMutableStateList(),
                dualPriceEnable = mutableStateOf(bill.hasDualPrice()),
                paidAmount = mutableStateOf(bill.paymentInfoList.orEmpty().sumOf { it.amount }),
                isPaid = paid,
                checkoutId = bill.checkout_record_id,
                status = bill.status ?: "created",
                isDishesInclusiveTax = dishesInclusiveTax,
                paymentInfoList = bill.paymentInfoList.orEmpty().toMutableStateList(),
                crm_user = bill.crm_user,
                // the mix payment switch of the bill stays as it was set (a reload follows each payment)
                isMixPayment = mutableStateOf(billOrderList.any { it.billId == bill.billId && it.isMixPayment.value }),
            )
        }
        val split = orders.size != billOrderList.size
        billOrderList.clear()
        billOrderList.addAll(orders)
        billOrderList.forEach { refreshBillOrder(it) }
        // The first load, a split or its undoing starts on the first unpaid bill and the page that starts it (the bill
        // list for several bills); a later reload keeps the bill and its page (a bill just paid shows its paid page).
        if (split) {
            selectedBillIndex.value = billOrderList.indexOfFirst { !it.isPaid }.coerceAtLeast(0)
            billOperationPage.value = BillOperationPage.none
        }
        screen2State.getBillOrder().value = currentBillOrder
        updatePaidSummary()
        updatePaymentAmount(FlavorUtil.getCountryCode())
    }

    /** Applies the shop's payment configuration to the payment method lists. */
    suspend fun loadPaymentSetting(config: PaymentConfigurationModel?) {
        InitPaymentSettingCoroutine(this, config) {
            if (selectedPaymentIndex.value < 0 && paymentList.isNotEmpty()) {
                selectPaymentMethod(FlavorUtil.getCountryCode(), 0)
            }
        }.invokeSuspend()
    }

    // ---------------------------------------------------------------------------------------
    // Payment method and amounts
    // ---------------------------------------------------------------------------------------

    /** Puts the amount still to pay into the selected payment's calculator. */
    fun updatePaymentAmount(country: String?) {
        val payment = selectedPayment.value ?: return
        val due = calculateSelectedPaymentMax(payment)
        val output = payment.calculatorOutputModel.value
        output.calculatorValue.value = due.toString()
        output.decimalPosition.value = -1
        output.diffMoney = 0L
        output.isFirstPress = true
        output.formatShowText(due)
        paidAmount = due
    }

    /** Rebuilds the payment method list from the current configuration. */
    fun refreshPaymentMethods() {
        viewModelScope.launch { loadPaymentSetting(paymentConfiguration.value) }
    }

    /** No card surcharge applies (exempted on this bill or online-origin order). */
    fun noExtraFee(): Boolean = billOrderModel.billExemptFeeList.isNotEmpty() && billOrderModel.feeExemptNameList.isNotEmpty()

    fun isMixPaymentEnabled(): Boolean = billOrderModel.isMixPayment.value

    fun isRoundDownEnabled(): Boolean = roundingSetting.value != null

    fun clearRoundDown() {
        billOrderModel.roundDownPrice.value = 0L
        billOrderModel.roundDownPriceCard.value = 0L
    }

    fun isTakeawayOrder(): Boolean = orderDetail?.orderType == "take_away"

    /** Resets what was keyed in for the current bill (amount, gift card). */
    fun resetBillState() {
        giftCardDetail.value = null
        selectedPayment.value?.calculatorOutputModel?.value?.isFirstPress = true
    }

    /** Recalculates the bill's fees, taxes and payable at cash price and at card price. */
    fun refreshBillOrder(billOrder: BillOrderModel) {
        listOf(false, true).forEach { isCard ->
            val result = calculatePayableResult(
                billOrder = billOrder,
                dishList = billOrder.dishList,
                packageFee = billOrder.getPackageFeeByPriceType(isCard),
                unpaidAdditionalCostList = billOrder.getUnpaidAdditionalCostList(isCard),
                temporaryChargeFee = billOrder.getTemporaryChargeFee(isCard),
                orderDiscountInfo = billOrder.getOrderDiscountInfo(isCard),
                selectUserCouponPrice = billOrder.getSelectUserCouponPrice(isCard).value,
                isCardPrice = isCard,
            )
            billOrder.getServiceFee(isCard).value = result.serviceFee
            billOrder.getGratuity(isCard).value = result.gratuity
            billOrder.getDishTax(isCard).value = result.dishTax
            billOrder.getDiscountPrice(isCard).value = result.orderDiscount
            val payable = if (billOrder.isPaid) {
                billOrder.bill?.fare?.receivable_total ?: result.payable
            } else result.payable
            if (isCard) billOrder.payableCard.value = payable else billOrder.payable.value = payable
            if (!isCard) {
                billOrder.calcTaxModelList.clear()
                billOrder.calcTaxModelList.addAll(result.taxes)
            } else {
                result.taxes.forEach { cardTax ->
                    billOrder.calcTaxModelList.firstOrNull { it.name == cardTax.name }?.cardTaxAmount = cardTax.taxAmount
                }
            }
        }
    }

    /** Tells the page (and the customer display) that [billOrder] changed. */
    fun notifyBillOrderChanged(billOrder: BillOrderModel) {
        if (billOrder === currentBillOrder) {
            screen2State.getBillOrder().value = billOrder
        }
        refreshKey.value = refreshKey.value + 1
    }

    fun setPaidSummary(summary: String) {
        paidSummary.value = summary
    }

    fun setOrderAttributedUser(userId: String?) {
        ownerId = userId
        attributionPending.value = false
    }

    fun markAttributionPending(pending: Boolean) {
        attributionPending.value = pending
    }

    @JvmName("updateEmailReceiptInfo")
    fun setEmailReceiptInfo(model: OrderSendEmailReceiptModel) {
        emailReceiptInfo = model
    }

    /** Sends the SMS receipt held in [model] and keeps it as the current SMS receipt. */
    suspend fun sendSmsModel(model: OrderSendSmsReceiptModel) {
        smsReceiptInfo = model
        checkoutRepository.sendSmsReceipt(model.toPlain())
            .onFailure { model.phone_number.value = "" }
    }

    fun showCheckoutConfirm(model: CheckoutConfirmModel) {
        isSplitCheckoutConfirm.value = false
        checkoutConfirmModel = model
        screen2State.setConfirmModel(model)
    }

    fun showSplitCheckoutConfirm(model: CheckoutConfirmModel) {
        isSplitCheckoutConfirm.value = true
        checkoutConfirmModel = model
        screen2State.setConfirmModel(model)
    }

    /** The terminal (ECR) payment succeeded: shows [ecrTips]; [onDismissRequest] runs when it is closed. */
    fun showPaymentSuccessDialog(
        activity: Activity,
        isEcrSuccess: Boolean,
        ecrTips: PaymentSuccessDialogTipsModel,
        onDismissRequest: () -> Unit,
    ) {
        payActivity = activity
        showPaymentSuccessDialog(ecrTips, onDismissRequest)
    }

    /** Shows the payment success dialog; [onDismiss] runs when it is closed. */
    fun showPaymentSuccessDialog(data: PaymentSuccessDialogTipsModel, onDismiss: (() -> Unit)? = null) {
        paymentSuccessDialogDismiss = onDismiss
        paymentSuccessDialogTips.value = data
    }

    /** What closing the payment success dialog does (set with the dialog). */
    var paymentSuccessDialogDismiss: (() -> Unit)? = null

    /**
     * After a bill is checked out: the customer display shows its success page, and the order is
     * reloaded, so the page shows the paid bill (BillPaidPageView: the change, the receipts, and
     * the next bill or "Order complete", which ends the checkout).
     */
    suspend fun onBillCheckoutFinished(
        isFullyPaid: Boolean,
        billClose: Boolean,
        context: Context,
        isSync: Boolean,
        checkoutRecordId: String?,
        billCheckoutResult: BillCheckoutResultModel?,
    ) {
        checkoutResult = billCheckoutResult
        loadingMessage.value = ""
        lastChangeAmount = (-(checkoutConfirmModel?.changeOrUnpaid ?: 0L)).coerceAtLeast(0L)
        checkoutConfirmModel = null
        setLoading(false)
        if (isFullyPaid) {
            screen2State.getPageKey().value = Screen2PageKeys.success
        } else if (billClose) screen2State.getPageKey().value = Screen2PageKeys.successAction
        reloadOrderDetail()
    }


    object BillHelperFactory {
        fun create(): BillHelper {
            return BillHelper()
        }
    }

    object CheckoutHelperFactory {
        fun create(): CheckoutHelper {
            return CheckoutHelper()
        }
    }

    /**
     * compareValues puts a null billIndex before any value.
     */
    class BillIndexComparator : Comparator<BillOrderModel> {
        override fun compare(a: BillOrderModel, b: BillOrderModel): Int {
            return compareValues(a.billIndex, b.billIndex)
        }
    }

    class BillIndexSortComparator : Comparator<BillOrderModel> {
        override fun compare(a: BillOrderModel, b: BillOrderModel): Int {
            return compareValues(a.billIndex, b.billIndex)
        }
    }

    class InitPaymentSettingCoroutine(
        private val vm: BillViewModel,
        private val config: PaymentConfigurationModel?,
        private val callback: () -> Unit
    ) {

        suspend fun invokeSuspend() {
            // A null configuration returns before anything is cleared, so the lists from the
            // previous load stay as they were.
            val config = this.config ?: return
            val vm = this.vm
            val callback = this.callback
            val cashAllowed = vm.user.permissionCashCheckout()
            // These lists are rebuilt from scratch on every call.
            vm.paymentList.clear()
            vm.refundPaymentList.clear()
            vm.specialDiscountSettingList.clear()
            vm.qrCodeChannelList.clear()
            vm.hasOpenQrCodeChannel.value = false
            vm.paymentConfiguration.value = config
            // The balance payment goes in first, so the duplicate filter below drops any channel
            // with the same enum and method_enum.
            val balancePayment: PaymentModel? = createBalancePayment(vm, vm.paymentConfiguration.value)
            if (balancePayment != null) {
                vm.paymentList.add(balancePayment)
            }
            val ptc: PaymentTerminalConfigModel? = vm.shopRepository.getPaymentTerminalConfig()
            val isDejavoo = ptc?.connectType == "Dejavoo"
            val terminalMethod = vm.shopRepository.getPaymentTerminalConfig()?.method
            val supportedPayWan = vm.checkoutRepository.getDefaultPayWanDevice()
            val puInternalSupport = supportedPayWan.length > 0
            // Channels without an enum are dropped. For a Dejavoo terminal, "pos" channels are
            // kept only when their enum equals the terminal method. Cash needs the cash checkout
            // permission. The sort is stable and moves the channel matching the ECR pay channel to
            // the front, leaving the rest in their original order.
            val payChannels = config.payChannelList.asSequence()
                .filter { !it.enum.isNullOrEmpty() }
                .filterNot { channel ->
                    channel.method_enum == "pos" && ptc != null && isDejavoo && channel.enum != terminalMethod
                }
                .filterNot { channel ->
                    vm.paymentList.any { it.enum == channel.enum && it.method_enum == channel.method_enum }
                }
                .filterNot { channel -> channel.enum == "cash" && !vm.user.permissionCashCheckout() }
                .sortedWith { first, second ->
                    compareValues(
                        second.enum == vm.paxEcrPayingModel.payChannel,
                        first.enum == vm.paxEcrPayingModel.payChannel
                    )
                }
                .toList()
            for (payChannel: PayChannelListModel in payChannels) {
                val channelEnum = payChannel.enum
                if (!payChannel.is_open) continue
                if ("cash" == channelEnum && !cashAllowed) continue
                val openChannels = listOf("applet", "online_ordering")
                val origin = vm.orderDetail?.origin
                // This is true when the origin is neither "applet" nor "online_ordering". The rate
                // is set only in that case, and only when noExtraFee() is false. With origin
                // "applet", the rate is "".
                val isOnlineOrigin = !openChannels.contains(origin)
                val isNoExtraFee = vm.noExtraFee()
                val subCharge: PayChannelSubChargeModel? = payChannel.sub_charge
                val rate = if (isNoExtraFee || !isOnlineOrigin) "" else subCharge?.rate ?: ""
                // A debit channel that is also an assigned channel always uses "cash_price"
                // instead of the configured dual price type.
                val isAssignment = payChannel.isDebit.orFalse() && payChannel.assignChannel.orFalse()
                val name = payChannel.name
                var enum2 = payChannel.enum
                if (enum2 == null) {
                    enum2 = ""
                }
                var method_enum = payChannel.method_enum
                if (method_enum == null) {
                    method_enum = ""
                }
                var chargeName = ""
                val ptChargeMap: PayChannelSubChargeModel? = payChannel.sub_charge
                if (ptChargeMap != null) {
                    val chargeNameFromMap = ptChargeMap.name
                    if (chargeNameFromMap != null) {
                        chargeName = chargeNameFromMap
                    }
                }
                if (chargeName.isEmpty()) {
                    chargeName = "Credit card fee"
                }
                val paymentState = mutableStateOf(0)
                val dualPriceType = if (isAssignment) "cash_price" else config.getDualPriceType(payChannel.id)
                val isDebit = payChannel.isDebit
                val assignChannel = payChannel.assignChannel
                val payment = PaymentModel(name, paymentState, enum2, method_enum, true, 0L, dualPriceType, rate, chargeName, isDebit, assignChannel)
                // Stripe, Adyen and Sunbay "pos" channels are offered for payment only when a
                // default PayWan device is set. They still go to the refund list unless
                // refund_not_support_list contains them.
                val isPuPosChannel = ("stripe" == payChannel.enum && "pos" == payChannel.method_enum) ||
                        ("adyen" == payChannel.enum && "pos" == payChannel.method_enum) ||
                        ("sunbay" == payChannel.enum && "pos" == payChannel.method_enum)
                if (puInternalSupport || !isPuPosChannel) {
                    vm.paymentList.add(payment)
                }
                if (!refund_not_support_list.contains(payChannel.enum)) {
                    vm.refundPaymentList.add(payment)
                }
            }
            val tempList: MutableList<PaymentModel> = ArrayList()
            var memberPayment: PaymentModel? = null
            // While a bar tab pre-auth is in use, a payment whose enum equals the pre-auth method
            // (other than "manual_card") is taken out so that it can be put first. If several
            // match, only the last one is kept.
            for (payment in vm.paymentList) {
                var filterCondition = false
                if (vm.orderDetailState.value.barTabIsUsePreAuthNow()) {
                    val barTabSetting: BarTabSettingModel? = vm.barTabSetting
                    if (barTabSetting != null) {
                        val preAuthPaymentEnum = barTabSetting.pre_auth_payment_method
                        if (!preAuthPaymentEnum.isNullOrBlank()) {
                            // 支付渠道等于预授权渠道时都需要过滤掉
                            filterCondition = payment.enum == preAuthPaymentEnum &&
                                    "manual_card" != payment.method_enum
                        }
                    }
                }
                if (!filterCondition) {
                    tempList.add(payment)
                } else {
                    memberPayment = payment
                }
            }
            // The list is rebuilt only when a pre-auth payment was found; otherwise the order is
            // unchanged.
            if (memberPayment != null) {
                // 预授权渠道保持在第一位
                tempList.add(0, memberPayment)
                vm.paymentList.clear()
                for (item in tempList) {
                    vm.paymentList.add(item)
                }
            }
            for (qrChannel: QRCodeChannelModel in config.qrCodeChannelList) {
                vm.qrCodeChannelList.add(qrChannel)
                if (qrChannel.is_open) {
                    // This flag is reset above and set to true here.
                    vm.hasOpenQrCodeChannel.value = true
                }
            }
            val specialDiscounts: List<SpecialDiscountSettingModel>? = config.special_discount_setting_list
            if (specialDiscounts != null) {
                vm.specialDiscountSettingList.addAll(specialDiscounts)
            }
            // This runs after the reordering, so the index refers to the final list. It needs both
            // the channel and the sub-channel to match; with no match, the current selection
            // stays.
            if (vm.paxEcrPayingModel.isNotEmpty()) {
                var targetChannelIdx = -1
                var currentIdx = 0
                for (item in vm.paymentList) {
                    if (item.enum == vm.paxEcrPayingModel.payChannel &&
                        item.method_enum == vm.paxEcrPayingModel.paySubChannel
                    ) {
                        targetChannelIdx = currentIdx
                        break
                    }
                    currentIdx++
                }
                if (targetChannelIdx >= 0) {
                    vm.selectedPaymentIndex.value = targetChannelIdx
                }
            }
            // The callback runs before the follow-up coroutine is launched, so it sees the lists
            // as built above.
            callback.invoke()
            vm.viewModelScope.launch {
                PaymentSettingCoroutine(vm).invokeSuspend()
            }
        }

        class PaymentSettingCoroutine(private val vm: BillViewModel) {

            suspend fun invokeSuspend() {
            }
        }
    }

    class PreAuthCancelErrorHandler(private val viewModel: BillViewModel) : (String) -> Unit {

        override fun invoke(errorMsg: String) {
            val logger = LogUtils
            val billViewModel = viewModel
            val shopName = billViewModel.user?.shopName ?: ""
            val callStack = logger.buildCallStack()

            val paramMap = mapOf(
                "func" to "startPaxBarTabPreAuthCancel",
                "data" to errorMsg,
                "shopName" to shopName,
                "stackTrace" to callStack
            )

            // After logging, the cancel message is cleared so that no error text remains shown.
            logger.deleteLogs("Exception", paramMap)
            viewModel.paxPreAuthCancelMessage.value = ""
        }
    }

    class PaxBarTabCaptureLauncher(
        private val vm: BillViewModel,
        private val result: BillCheckoutResultModel,
        private val context: Context
    ) : () -> Unit {

        override fun invoke() {
            // 拿到ViewModel的协程作用域
            vm.viewModelScope.launch {
                // The fourth argument passed to onBillCheckoutFinished is always false on this
                // path.
                PaxBarTabCaptureCoroutine(result, vm, context).invokeSuspend()
            }
        }

        class PaxBarTabCaptureCoroutine(
            private val result: BillCheckoutResultModel,
            private val vm: BillViewModel,
            private val context: Context
        ) {

            suspend fun invokeSuspend() {
                val fullyPaid = result.isFullyPaid()
                val billClose = result.isBillClose
                val checkoutRecordId = result.checkoutRecordId
                vm.onBillCheckoutFinished(fullyPaid, billClose, context, false, checkoutRecordId, result)
            }
        }
    }

    class BarTabCaptureErrorHandler(private val viewModel: BillViewModel) : (String) -> Unit {

        override fun invoke(error: String) {
            val logger = LogUtils
            val billViewModel = this.viewModel
            val shopName = billViewModel.user?.shopName ?: ""
            val paramMap = mapOf(
                "func" to "startBarTabPreAuthCapture",
                "data" to error,
                "shopName" to shopName
            )
            logger.deleteLogs("Exception", paramMap)
            // Even on a capture error, the second screen moves to the success page after logging.
            this.viewModel.screen2State.currentPage.value = Screen2PageKeys.getSuccess()
        }
    }

    /**
     * This only raises the flag, so a caller can check whether the callback ran.
     */
    private class BooleanRefSetter(private val ref: Ref.BooleanRef) : () -> Unit {

        override fun invoke() {
            ref.element = true
        }
    }

    private class StringRefFlagSetter(private val ref: Ref.BooleanRef) : (String) -> Unit {

        /**
         * The string argument is ignored; only the flag is set.
         */
        override fun invoke(param: String) {
            ref.element = true
        }
    }

    private class BooleanRefSetterAlt(private val ref: Ref.BooleanRef) : () -> Unit {

        override fun invoke() {
            ref.element = true
        }
    }
}
