/*
 * Holds the state of a delivery order detail screen and runs its actions against the repositories.
 * Views read the Compose MutableState fields and call methods that launch coroutines in
 * viewModelScope; each method fetches or sends data and writes the outcome back into those states,
 * so the screen recomposes. initPageData loads shop-level settings such as invoicing, refund
 * channels, refund permission and online order config. initPage or refreshOrderDetail load the
 * order itself through getDeliveryOrderDetail. The availability checks read both kinds of data, so
 * they give their real answer only once both loads have finished.
 */
package com.fensaren.module_delivery.order_detail

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.fensaren.data.delivery.common.model.DeliveryOrderDetailModel
import com.fensaren.data.delivery.common.model.RefundAllowChannelModel
import com.fensaren.data.delivery.common.model.RefundNotAllowChannelModel
import com.fensaren.data.delivery.common.model.ThirdPartyDeliveryInfoModel
import com.fensaren.data.crm.model.InvoiceRequestModel
import com.fensaren.data.order.repository.CloudPrinterRepository
import com.fensaren.data.order.repository.OrderRepository
import com.fensaren.data.printer.repository.PrinterRepository
import com.fensaren.data.shop.model.EInvoiceSettingModel
import com.fensaren.data.shop.model.OnlineOrderEntryConfigModel
import com.fensaren.data.shop.model.isSetupInvoicingInfoConfiguration
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_delivery.R
import com.fensaren.module_delivery.common.ext.requestShopee
import com.fensaren.module_delivery.common.model.OrderIdModel
import com.fensaren.module_delivery.common.repository.DeliveryRepository
import com.fensaren.module_delivery.common.repository.OnlineOrderNotAllowRefundException
import com.fensaren.module_delivery.common.repository.OnlineOrderRefundErrorException
import com.fensaren.module_delivery.common.repository.ThirdPartyOrderStatusException
import com.fensaren.module_delivery.grab_food.repository.VeltaLiaRepository
import com.fensaren.module_delivery.order_detail.model.CancelReasonModel
import com.fensaren.module_delivery.shopee_food.repository.ShopeeFoodRepository
import dialog.DialogManager
import event.history.HistoryEventBus
import app.events3.OrderListEvents
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.event.EventBusHolder
import app.log.LogUtils
import platform.checkPlatformUnauthorized
import platform.isPlatformUnauthorized
import app.printer.helper.PrinterHelper
import app.printer.tag.PrintTagManager
import printtask.PrintTaskManager
import app.common.ui.ToastManager
import app.common.util.ShopUtil
import app.common.util.StringResUtils
import app.common.util.ToastHelper
import app.common.util.UserPermissionUtil

/**
 * The repositories are internal, so they are visible across this module but not outside it.
 */
class DeliveryOrderDetailViewModel(
    internal val orderRepository: OrderRepository,
    internal val deliveryRepository: DeliveryRepository,
    internal val veltaLiaRepository: VeltaLiaRepository,
    internal val shopeeFoodRepository: ShopeeFoodRepository,
    internal val shopRepository: ShopRepository,
    internal val printerRepository: PrinterRepository,
    internal val cloudPrinterRepository: CloudPrinterRepository,
) :
    ViewModel() {

    /**
     * The running detail load. getDeliveryOrderDetail cancels it before starting another, so a
     * slower older response cannot overwrite a newer order.
     */
    private var orderDetailJob: Job? = null

    /**
     * Starts at -1 until setDetailIndex is called, which also announces the change on
     * HistoryEventBus.
     */
    val detailIndex: MutableState<Int> = mutableStateOf(-1)
    /**
     * Id last passed to initPage or refreshOrderDetail(orderId); the no-argument
     * refreshOrderDetail reloads it.
     */
    private var orderId: String = ""
    private val currentTab = mutableStateOf("Summary")
    /**
     * Null until the first load returns, after clearOrderDetail or resetState, and when the
     * repository returns nothing for the id.
     */
    val orderDetail: MutableState<DeliveryOrderDetailModel?> = mutableStateOf(null)
    var isOptionDialogVisible by mutableStateOf(false)
    var isCancelDialogVisible by mutableStateOf(false)
    var isConfirmDialogVisible by mutableStateOf(false)
    /** The cancel-order dialog (reason in [statusTextState], order in [orderNo]) is showing. */
    var isPrinting by mutableStateOf(false)
    val statusTextState = mutableStateOf("")
    /** The ShopeeFood cancel (refund reason) view is showing. */
    val printAllowedState = mutableStateOf(false)
    /**
     * cancelUpcomingOrder reads a reason from this list by index.
     */
    var cancelReasons: List<CancelReasonModel> = emptyList()
        private set
    var selectedCancelReason: String = ""
        private set
    /**
     * Starts as Loading and becomes Completed after each detail load that is not cancelled, even
     * when the detail came back null.
     */
    val loadState: MutableState<LoadState> = mutableStateOf(LoadState.Loading)
    val printErrorDialogVisible = mutableStateOf(false)
    val printTagDialogVisible = mutableStateOf(false)
    val invoiceDialogVisible = mutableStateOf(false)
    private val deliveryDialogVisible = mutableStateOf(false)
    var orderNo: String = ""
    val orderNoState = mutableStateOf("")
    val shopName = mutableStateOf("")
    val eInvoiceSetting: MutableState<EInvoiceSettingModel?> = mutableStateOf(null)
    val invoiceSupportedState = mutableStateOf(false)
    val issueInvoiceDialogVisible = mutableStateOf(false)
    var refundReasonText: String = ""
    /**
     * getRefundPermission can turn this off, and nothing in this class sets it back to true.
     */
    val refundEnabled = mutableStateOf(true)
    /**
     * Loaded by getRefundAllowChannelModel, which only runs for OrderPin orders. While it is null,
     * isRefundAllowed treats the payment platform as not listed.
     */
    val refundAllowChannel: MutableState<RefundAllowChannelModel?> = mutableStateOf(null)
    val refundNotAllowChannel: MutableState<RefundNotAllowChannelModel?> = mutableStateOf(null)
    val refundConfirmDialogVisible = mutableStateOf(false)
    val refundNotAllowedDialogVisible = mutableStateOf(false)
    /**
     * Null until getOnlineOrderEntryConfig succeeds. While it is null, uberDeliveryAvailable,
     * selfDeliveryAvailable and uberDeliveryPending all return false.
     */
    val onlineOrderConfig: MutableState<OnlineOrderEntryConfigModel?> = mutableStateOf(null)
    val selfDeliveryEnabledState = mutableStateOf(false)
    val uberDeliveryEnabledState = mutableStateOf(false)
    /**
     * First set from initPageData's argument, then again from the loaded detail's platform. It
     * decides which rule isInvoiceEnabled applies.
     */
    val orderPinState = mutableStateOf(false)

    /**
     * Fetches both channel lists in one coroutine, one after the other, so the first list is
     * stored before the second request starts.
     */
    private fun getRefundAllowChannelModel() {
        viewModelScope.launch {
            // The detail may not have loaded yet, so both channel models are fetched and
            // isRefundAllowed reads the one matching is_cod.
            refundAllowChannel.value = deliveryRepository.getRefundAllowChannel()
            refundNotAllowChannel.value = deliveryRepository.getRefundNotAllowChannel()
            LogUtils.writeLog(data = refundAllowChannel.value)
        }
    }

    private fun getRefundPermission() {
        viewModelScope.launch {
            // When the check reports the refund permission missing, refunds are turned off for
            // this screen and canRefund returns false.
            if (UserPermissionUtil.checkNoPermission("refund")) {
                refundEnabled.value = false
            }
        }
    }

    /**
     * OrderPin orders only need invoicing enabled in the shop setting. Platform orders also need
     * support_invoicing_for_delivery_platform_order, which initPageData folds into
     * invoiceSupportedState. Example: enable true with platform support false gives true for an
     * OrderPin order and false for any other order.
     */
    fun isInvoiceEnabled(): Boolean {
        return if (orderPinState.value) {
            eInvoiceSetting.value?.invoicing_configuration?.enable == true
        } else {
            invoiceSupportedState.value
        }
    }

    /**
     * Loads the shop name before starting the detail load, so the name is in place first. onLoaded
     * is handed on and runs when the detail load finishes.
     */
    fun initPage(orderId: String, onLoaded: (() -> Unit)? = null) {
        this.orderId = orderId
        viewModelScope.launch {
            shopName.value = ShopUtil.getShopName(shopRepository)
            getDeliveryOrderDetail(orderId, onLoaded)
        }
    }

    /**
     * For OrderPin orders this starts three separate coroutines (refund permission, refund
     * channels, online order config). They are not awaited, so they can finish after this one.
     * forceRefresh only affects the e-invoice setting fetch.
     */
    fun initPageData(isOrderPin: Boolean, forceRefresh: Boolean = false) {
        viewModelScope.launch {
            orderPinState.value = isOrderPin
            shopName.value = ShopUtil.getShopName(shopRepository)
            if (isOrderPin) {
                getRefundPermission()
                getRefundAllowChannelModel()
                getOnlineOrderEntryConfig()
            }

            eInvoiceSetting.value = ShopUtil.getEInvoiceSetting(shopRepository, forceRefresh)

            // Both flags must be exactly true; a null setting or configuration gives false.
            invoiceSupportedState.value = eInvoiceSetting.value?.invoicing_configuration?.enable == true &&
                    eInvoiceSetting.value?.invoicing_configuration?.support_invoicing_for_delivery_platform_order == true
        }
    }

    /**
     * Null info counts as not canceled. Only the two statuses below count, so any other or null
     * delivery_status returns false.
     */
    fun isThirdPartyDeliveryCanceled(thirdPartyDeliveryInfo: ThirdPartyDeliveryInfoModel?): Boolean {
        return thirdPartyDeliveryInfo != null &&
                (thirdPartyDeliveryInfo.delivery_status == "canceled" ||
                        thirdPartyDeliveryInfo.delivery_status == "returned")
    }

    /**
     * Needs merchant delivery and Uber delivery both switched on and the order not cash on
     * delivery; a null is_cod counts as not COD.
     */
    fun uberDeliveryAvailable(orderDetail: DeliveryOrderDetailModel): Boolean =
        onlineOrderConfig.value?.self_delivery_setting?.is_open_merchant_delivery == true &&
                onlineOrderConfig.value?.self_delivery_setting?.is_open_uber_delivery == true &&
                orderDetail.is_cod != true

    /**
     * Here merchant delivery must be explicitly false, and null does not qualify. So for any one
     * config, uberDeliveryAvailable and selfDeliveryAvailable are never both true.
     */
    fun selfDeliveryAvailable(orderDetail: DeliveryOrderDetailModel): Boolean =
        onlineOrderConfig.value?.self_delivery_setting?.is_open_merchant_delivery == false &&
                onlineOrderConfig.value?.self_delivery_setting?.is_open_uber_delivery == true &&
                orderDetail.deliveryMethod != "self_pick_up" &&
                orderDetail.is_cod != true

    /**
     * True while a non-COD, non-pick-up order is preparing with no courier booked yet (delivery_id
     * null or empty) and Uber delivery is on. Merchant delivery is not checked here.
     */
    fun uberDeliveryPending(orderDetail: DeliveryOrderDetailModel): Boolean =
        onlineOrderConfig.value?.self_delivery_setting?.is_open_uber_delivery == true &&
                orderDetail.deliveryMethod != "self_pick_up" &&
                orderDetail.status == "preparing" &&
                orderDetail.third_party_delivery_info?.delivery_id.isNullOrEmpty() &&
                orderDetail.is_cod != true

    /**
     * A completed order with a null or empty invoice status can get an invoice when invoicing is
     * enabled for its kind of order.
     */
    fun canIssueInvoice(orderDetail: DeliveryOrderDetailModel): Boolean {
        return orderDetail.status == "completed" &&
                orderDetail.invoice_info?.status.isNullOrEmpty() &&
                isInvoiceEnabled()
    }

    /**
     * Does not look at the payment channel; refund() checks that through isRefundAllowed.
     */
    fun canRefund(orderDetail: DeliveryOrderDetailModel): Boolean {
        return orderDetail.status == "completed" && refundEnabled.value
    }

    /**
     * Prints through the local printers, then sends the order to the cloud as well, and chooses
     * between the error dialog and a success toast from both outcomes. isPreparation selects the
     * preparation ticket for both the local and the cloud print.
     */
    fun printOrder(isPreparation: Boolean = false) {
        viewModelScope.launch {
            // Set from the PrinterHelper callbacks. With no detail loaded neither flag is set, so
            // only the cloud result decides.
            var noLocalPrinter = false
            var localPrintFailed = false
            // One task id is shared by every local print made in this call.
            val taskId = PrintTaskManager.newTaskId()

            orderDetail.value?.let { detail ->
                val templateKey = PrinterHelper.getTemplateKey("order", detail.platform, detail.deliveryMethod)
                val printers = printerRepository.getPrinters(ShopUtil.getShopId2(shopRepository))
                PrinterHelper.print(
                    templateKey,
                    printers,
                    onNoPrinter = { noLocalPrinter = true },
                    onFailed = { localPrintFailed = true },
                    onPrint = { printer ->
                        if (!printerRepository.printDeliveryOrder(printer, detail, isPreparation, taskId)) {
                            // A false return from any one printer marks the whole local print as
                            // failed.
                            localPrintFailed = true
                        }
                    }
                )
            }

            // The order is also sent to the cloud printers
            val shopId = ShopUtil.getShopId2(shopRepository)
            // With no detail loaded, the cloud request is still sent, with an empty order id.
            val orderId = orderDetail.value?.orderId ?: ""
            val types = if (isPreparation) listOf("preparation") else listOf("order")
            val result = deliveryRepository.cloudPrint(shopId, orderId, types)

            var cloudPrinted = false
            var noCloudPrinter = false
            var cloudPrintError = false
            // Codes 0 and 15006 are mapped to their own flags. Every other code counts as a cloud
            // print error.
            when (result.code) {
                0 -> cloudPrinted = true
                15006 -> noCloudPrinter = true
                27005 -> cloudPrintError = true
                else -> cloudPrintError = true
            }

            // With no local printer, the error dialog shows only when the cloud reported an error
            // or had no printer.
            if (noLocalPrinter && (cloudPrintError || noCloudPrinter)) {
                printErrorDialogVisible.value = true
            } else if (!noLocalPrinter && (localPrintFailed || noCloudPrinter) && !cloudPrinted) {
                // Reached with a local printer present when local printing failed or the cloud had
                // no printer, and the cloud did not print. Example: local succeeds and the cloud
                // returns 15006 shows the dialog; local fails and the cloud returns 0 shows the
                // toast.
                printErrorDialogVisible.value = true
            } else {
                // Also reached when local printing succeeded and the cloud returned an error other
                // than 15006, or when there was no local printer but the cloud printed.
                ToastHelper.showSuccess(R.string.printer_printing)
            }
        }
    }

    /**
     * Returns at once when no order is loaded. A new PrintTagManager is built for each call. Its
     * first callback opens the shared print error dialog, and the second does nothing.
     */
    fun printTag() {
        val detail = orderDetail.value ?: return
        viewModelScope.launch {
            val printTagManager = PrintTagManager(
                orderRepository,
                shopRepository,
                printerRepository,
                cloudPrinterRepository
            )
            printTagManager.printTag(
                detail,
                { printErrorDialogVisible.value = true },
                {}
            )
        }
    }

    /**
     * Only opens one of two dialogs; the refund itself runs later, through confirmRefund.
     */
    fun refund(detail: DeliveryOrderDetailModel?) {
        viewModelScope.launch {
            if (isRefundAllowed(detail)) {
                refundConfirmDialogVisible.value = true
            } else {
                refundNotAllowedDialogVisible.value = true
            }
        }
    }

    /**
     * Hands the whole order to the repository; nothing on this screen is updated from the call.
     */
    fun callThirdPartyDelivery(orderDetail: DeliveryOrderDetailModel) {
        viewModelScope.launch {
            deliveryRepository.callThirdPartyDelivery(orderDetail)
        }
    }

    /**
     * Cancels through the generic operateOrder call with the action "cancel", sending cancelReason
     * as "remark" and cancelCode as "cancel_code". onSuccess runs before the order lists are told
     * to refresh.
     */
    fun cancelThirdPartyOrder(
        orderId: String,
        cancelReason: String,
        cancelCode: Int,
        onSuccess: () -> Unit
    ) {
        viewModelScope.launch {
            ToastManager.showLoading(StringResUtils.getString(R.string.common_loading))
            val params = mapOf(
                "remark" to cancelReason,
                "cancel_code" to cancelCode
            )
            val result = deliveryRepository.operateOrder(orderId, "cancel", params)
            result.onSuccess {
                ToastManager.hideLoading()
                ToastManager.showToast(StringResUtils.getString(R.string.canceled_successfully))
                onSuccess()
                OrderListEvents.sendRefresh(true)
            }.onFailure { error ->
                if (error is ThirdPartyOrderStatusException) {
                    // A ThirdPartyOrderStatusException with a non-blank message shows that
                    // message. A blank message, or any other error, shows the generic cancel
                    // failure text.
                    val msg = error.msg
                    if (!msg.isNullOrBlank()) {
                        ToastManager.showToast(msg)
                    } else {
                        ToastManager.showToast(StringResUtils.getString(R.string.canceled_failed))
                    }
                } else {
                    ToastManager.showToast(StringResUtils.getString(R.string.canceled_failed))
                }
            }
            // Runs after either branch, so the loading indicator is hidden on failure too.
            ToastManager.hideLoading()
        }
    }

    fun setDetailIndex(index: Int) {
        viewModelScope.launch {
            // The index is set before the event is emitted, so listeners read the new value.
            detailIndex.value = index
            HistoryEventBus.emitDetailChanged()
        }
    }

    /**
     * Cancels a VeltaLia order with the reason at reasonIndex. It stops without a message when the
     * platform is unauthorized, but shows the failure toast when the order has no platform order
     * id.
     */
    fun cancelUpcomingOrder(reasonIndex: Int) {
        viewModelScope.launch {
            if (checkPlatformUnauthorized("veltalia")) return@launch
            val platformOrderId = orderDetail.value?.platformOrderId
            if (platformOrderId.isNullOrBlank()) {
                ToastHelper.showError(R.string.canceled_failed)
                return@launch
            }
            // getOrNull gives null for an index outside the list, for example 3 on a list of
            // three, which ends the call silently. A missing code or text is sent as 0 or an empty
            // string.
            val reason = cancelReasons.getOrNull(reasonIndex) ?: return@launch
            val result = veltaLiaRepository.cancelOrder(
                reason.cancelCode ?: 0,
                reason.cancelReason ?: "",
                platformOrderId
            )
            if (result.isSuccess) {
                ToastHelper.showSuccess(R.string.canceled_successfully)
                isCancelDialogVisible = false
                // On success the dialog closes and VeltaLia is asked to refresh the order; this
                // call does not reload the detail shown here.
                veltaLiaRepository.refreshOrder(OrderIdModel(platformOrderId, 0, true))
            } else {
                ToastHelper.showError(R.string.canceled_failed)
            }
        }
    }

    /**
     * Runs the refund after the confirm dialog. On success it refreshes the order lists, reloads
     * this detail, announces the refund and may lock the screen. The reload runs in its own job,
     * so the lock can start before the reload ends.
     */
    fun confirmRefund(model: DeliveryOrderDetailModel) {
        viewModelScope.launch {
            ToastManager.showLoadingDialog()
            val result = deliveryRepository.refundOrder(model.orderId, ShopUtil.getShopId2(shopRepository))
            result.onSuccess {
                ToastManager.hideLoading()
                OrderListEvents.sendRefresh(true)
                getDeliveryOrderDetail(orderDetail.value?.orderId ?: "")
                HistoryEventBus.emitRefunded()
                ToastHelper.showSuccess(R.string.common_success)
                tryLockScreenAfterRefund()
            }.onFailure { error ->
                ToastManager.hideLoading()
                // OnlineOrderNotAllowRefundException reopens the not-allowed dialog. Every other
                // error, OnlineOrderRefundErrorException included, shows the generic failure
                // toast.
                when (error) {
                    is OnlineOrderNotAllowRefundException -> refundNotAllowedDialogVisible.value = true
                    is OnlineOrderRefundErrorException -> ToastHelper.showError(R.string.common_fail)
                    else -> ToastHelper.showError(R.string.common_fail)
                }
            }
        }
    }

    /**
     * Loads one order and, for a VeltaLia or ShopeeFood order whose platform is authorized, asks
     * that platform to refresh it. loadState and onLoaded follow the platform refresh. When a
     * newer call cancels this job, this call's onLoaded never runs.
     */
    fun getDeliveryOrderDetail(orderId: String, onLoaded: (() -> Unit)? = null) {
        orderDetailJob?.cancel()
        orderDetailJob = viewModelScope.launch {
            orderDetail.value = deliveryRepository.getDeliveryOrderDetail(orderId)
            // Follows the loaded platform and becomes false when the detail is null, overriding
            // the value initPageData set.
            orderPinState.value = orderDetail.value?.platform == "orderpin"
            val detail = orderDetail.value
            if (detail != null) {
                when (detail.platform) {
                    "veltalia" -> {
                        if (!isPlatformUnauthorized("veltalia", true)) {
                            veltaLiaRepository.refreshOrder(OrderIdModel(detail.platformOrderId, 0, true))
                        }
                    }
                    "shopeefood" -> {
                        if (!isPlatformUnauthorized("shopeefood", true)) {
                            val token = requestShopee(true) { shopeeFoodRepository.getToken(detail) }
                            // No refresh is sent when requestShopee yields an empty token.
                            if (token.isNotEmpty()) {
                                shopeeFoodRepository.refreshOrder(
                                    OrderIdModel(detail.platformOrderId, 0, true),
                                    token
                                )
                            }
                        }
                    }
                }
            }
            loadState.value = LoadState.Completed
            onLoaded?.invoke()
        }
    }

    /**
     * Returns at once unless the shop's after_refund lock setting is exactly true. Otherwise it
     * waits 800 ms, closes all dialogs, switches to the home page and locks the screen, in that
     * order. It suspends inside the caller's coroutine.
     */
    suspend fun tryLockScreenAfterRefund() {
        val fullSettings = ShopUtil.getShopFullSetting(shopRepository)
        if (fullSettings?.operate_setting?.auto_lock_screen_setting?.after_refund != true) {
            return
        }
        delay(800L)
        DialogManager.dismissAll()
        ToastManager.sendChangePageEvent("home")
        EventBusHolder.lockScreen()
    }

    /**
     * Urges the order and, on success, reloads the shop name and the detail through initPage. With
     * no detail loaded, the request is sent with an empty id.
     */
    fun urge() {
        viewModelScope.launch {
            val shopId = ShopUtil.getShopId2(shopRepository)
            val orderId = orderDetail.value?.orderId ?: ""
            val result = orderRepository.urgeOrder(shopId, orderId)
            result.onSuccess {
                initPage(orderDetail.value?.orderId ?: "")
                ToastHelper.showSuccess(R.string.common_success)
            }
            // Failure is checked apart from onSuccess, so exactly one of the two toasts shows.
            if (result.exceptionOrNull() != null) {
                ToastHelper.showError(R.string.common_fail)
            }
        }
    }

    /**
     * A COD order is refundable unless its payment platform is in the not-allow list; any other
     * order only if its platform is in the allow list. A null list gives true for COD and false
     * otherwise. Example: is_cod true and platform "cash" with the not-allow list ["cash"] gives
     * false.
     */
    fun isRefundAllowed(detail: DeliveryOrderDetailModel?): Boolean {
        if (detail == null) return false
        val platform = detail.payment?.platform ?: ""
        return if (detail.is_cod == true) {
            refundNotAllowChannel.value?.channel_list?.contains(platform) != true
        } else {
            refundAllowChannel.value?.channel_list?.contains(platform) == true
        }
    }

    private fun getOnlineOrderEntryConfig() {
        viewModelScope.launch {
            // Only a successful result is stored; on failure onlineOrderConfig keeps its last
            // value.
            val result = shopRepository.getOnlineOrderEntryConfig(ShopUtil.getShopId2(shopRepository))
            result.onSuccess {
                onlineOrderConfig.value = it
            }
        }
    }

    /** Loads the shown order again. */
    fun refreshOrderDetail() {
        // Before initPage or refreshOrderDetail(orderId) has stored an id, this loads with an
        // empty id.
        getDeliveryOrderDetail(orderId)
    }

    /** Loads the order [orderId]; [onLoaded] runs once it is shown. */
    fun refreshOrderDetail(orderId: String, onLoaded: (() -> Unit)? = null) {
        // Storing the id first lets the no-argument refreshOrderDetail load the same order later.
        this.orderId = orderId
        getDeliveryOrderDetail(orderId, onLoaded)
    }

    /** Asks for the cancel reason of [orderDetail] (after a confirm when a courier is booked). */
    fun cancelOrder(orderDetail: DeliveryOrderDetailModel) {
        cancelOrderCoroutine(this, orderDetail)
    }

    /** Prints the order's customer receipt. */
    fun printSimpleReceipt(orderDetail: DeliveryOrderDetailModel) {
        printOrder(false)
    }

    /** What the e-invoice screen is opened with for [orderDetail]. */
    suspend fun loadInvoiceInput(orderDetail: DeliveryOrderDetailModel): InvoiceRequestModel? {
        // The setting is fetched only when none is held, and without forceRefresh.
        if (eInvoiceSetting.value == null) {
            eInvoiceSetting.value = ShopUtil.getEInvoiceSetting(shopRepository)
        }
        // Never returns null here; fields read from a missing setting are null.
        return InvoiceRequestModel(
            platform = eInvoiceSetting.value?.platform,
            userId = orderDetail.crm_user?.user_id,
            refNumber = orderDetail.orderId,
            refType = "dishesOrder",
            invoiceStatus = orderDetail.invoice_info?.status,
            hasSetupInvoicingInfoConfiguration = eInvoiceSetting.value?.isSetupInvoicingInfoConfiguration(),
        )
    }

    /**
     * Kept in a field so that the same lambda instance is passed to both register and unregister.
     */
    private val dialogDismisser: () -> Unit = { dismissAllDialogs() }

    /**
     * The dismisser field is declared above, so it is initialized before this block runs; property
     * initializers and init blocks run in the order they are written.
     */
    init {
        DialogManager.register(dialogDismisser)
    }

    override fun onCleared() {
        DialogManager.unregister(dialogDismisser)
        super.onCleared()
    }

    /** Closes every dialog this screen shows. */
    private fun dismissAllDialogs() {
        // Besides the dialog flags, this also resets isPrinting and the self and Uber delivery
        // flags.
        isOptionDialogVisible = false
        isCancelDialogVisible = false
        isConfirmDialogVisible = false
        isPrinting = false
        printAllowedState.value = false
        printErrorDialogVisible.value = false
        printTagDialogVisible.value = false
        invoiceDialogVisible.value = false
        issueInvoiceDialogVisible.value = false
        refundConfirmDialogVisible.value = false
        refundNotAllowedDialogVisible.value = false
        selfDeliveryEnabledState.value = false
        uberDeliveryEnabledState.value = false
    }

    // The screen's states and checks under the names its views use.
    val printErrorState: MutableState<Boolean>
        get() = printErrorDialogVisible
    /**
     * printTagState and showReceiptTagState return the same printTagDialogVisible object, so
     * writing either one changes both.
     */
    val printTagState: MutableState<Boolean>
        get() = printTagDialogVisible
    /** The receipt / tag print choice is showing. */
    val showReceiptTagState: MutableState<Boolean>
        get() = printTagDialogVisible
    val orderDetailState: MutableState<DeliveryOrderDetailModel?>
        get() = orderDetail
    /** The courier booking (Uber delivery) confirm is showing. */
    val uberDeliveryState: MutableState<Boolean>
        get() = uberDeliveryEnabledState
    val invoiceSettingState: MutableState<EInvoiceSettingModel?>
        get() = eInvoiceSetting

    @JvmName("printErrorStateValue")
    fun getPrintErrorState(): MutableState<Boolean> = printErrorDialogVisible
    @JvmName("printTagStateValue")
    fun getPrintTagState(): MutableState<Boolean> = printTagDialogVisible
    @JvmName("printAllowedStateValue")
    fun getPrintAllowedState(): MutableState<Boolean> = printAllowedState
    @JvmName("selfDeliveryEnabledStateValue")
    fun getSelfDeliveryEnabledState(): MutableState<Boolean> = selfDeliveryEnabledState
    @JvmName("orderDetailStateValue")
    fun getOrderDetailState(): MutableState<DeliveryOrderDetailModel?> = orderDetail
    /** The order whose cancel reason is being asked for. */
    fun getRefundReason(): String = refundReasonText

    /**
     * These aliases only forward to the checks above, so a change to a check applies under both
     * names.
     */
    fun isCompletedAndPermitted(orderDetail: DeliveryOrderDetailModel): Boolean = canRefund(orderDetail)
    fun canRequestInvoice(orderDetail: DeliveryOrderDetailModel): Boolean = canIssueInvoice(orderDetail)
    fun isUberDeliveryPending(orderDetail: DeliveryOrderDetailModel): Boolean = uberDeliveryPending(orderDetail)
    fun isUberDeliveryAvailable(orderDetail: DeliveryOrderDetailModel): Boolean = uberDeliveryAvailable(orderDetail)
    fun isSelfDeliveryAvailable(orderDetail: DeliveryOrderDetailModel): Boolean = selfDeliveryAvailable(orderDetail)
    fun isThirdPartyDeliveryCancelled(info: ThirdPartyDeliveryInfoModel?): Boolean = isThirdPartyDeliveryCanceled(info)

    /** Forgets the shown order (the print choice closes with it). */
    fun clearOrderDetail() {
        // Only the print choice is closed here; the other dialogs keep their state.
        printTagDialogVisible.value = false
        orderDetail.value = null
    }

    /** The shop's printers, for the print choice; loaded again on each call. */
    val bluetoothPrinters = androidx.compose.runtime.mutableStateListOf<com.fensaren.export_db.entity.PrinterEntity>()

    /**
     * Returns the live list at once and refills it when the launched load finishes, so a call can
     * return an empty or earlier list. clear followed by addAll replaces the whole list.
     */
    fun getBluetoothConnectList(): List<com.fensaren.export_db.entity.PrinterEntity> {
        viewModelScope.launch {
            val printers = printerRepository.getPrinters(ShopUtil.getShopId(shopRepository))
            bluetoothPrinters.clear()
            bluetoothPrinters.addAll(printers)
        }
        return bluetoothPrinters
    }

    /**
     * Starts the screen afresh for a (new) order: the shown order and every dialog are cleared
     * and the shop settings the screen needs are loaded again. [isOrderPin] tells an OrderPin
     * online order from a platform order.
     */
    fun resetState(isOrderPin: Boolean) {
        // These two steps take effect at once, while the settings load started by initPageData
        // finishes later, without forceRefresh.
        orderDetail.value = null
        dismissAllDialogs()
        initPageData(isOrderPin)
    }

    /** Same as [resetState]; the name the OrderPin order screen uses. */
    fun resetDetail(isOrderPin: Boolean) = resetState(isOrderPin)

    /** Loads the order [orderId] again; [onLoaded] runs once it is shown. */
    fun refreshPage(orderId: String, onLoaded: (() -> Unit)? = null) = refreshOrderDetail(orderId, onLoaded)
}
