/*
 * A ViewModel that runs operations on one delivery order from its detail screen: it loads
 * meal-prepare settings, builds footer buttons from the order's resolved status, and turns button
 * taps into repository calls. handleOrderAction is the entry point. It stops the cancelling of
 * paid orders, sends checkout through a permission check, passes cancel to the caller, sends
 * checkoutNew to onOrderOperation, and routes every other action through
 * submitOrderActionWithPrompt, which may show a confirm dialog before
 * submitOrderPinDeliveryOrderAction. The Compose state fields are read by the UI, while
 * pendingOrderId and pendingCancelReason keep a cancel request once a PIN is required.
 */
package com.fensaren.module_delivery.order_detail

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.order.cache.CheckoutNavigator
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.Utils
import com.fensaren.data.delivery.common.model.DeliveryOrderDetailModel
import com.fensaren.data.order.model.OrderPrintModel
import com.fensaren.data.order.repository.OrderRepository
import com.fensaren.data.shop.model.MealPrepareSetting
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.module_common.cache.AppCache
import com.fensaren.module_common.orderStatus.OrderMode
import com.fensaren.module_delivery.R
import com.fensaren.module_delivery.common.repository.DeliveryRepository
import com.fensaren.module_delivery.order_list.model.DeliveryDetailFooterBtnInfo
import com.fensaren.module_delivery.order_list.model.DeliveryDetailFooterBtnListRes
import app.delivery2.DeliveryActions
import drawer.NeverPromptAgainCheckbox
import drawer.toStatusSnapshot
import com.fensaren.module_common.ext.BooleanUtils
import kotlinx.coroutines.launch
import delivery.status.OrderActionText
import order.status.OrderStatus
import order.status.OrderStatusStrategyProvider
import theme.AppColors
import app.common.ui.CommonConfirmParams
import app.common.ui.ToastManager
import app.common.util.ShopUtil
import app.common.util.StringResUtils
import app.common.util.ToastHelper
import app.common.util.UserPermissionUtil

/**
 * Repositories come in through the constructor. All asynchronous work runs in viewModelScope, so
 * unfinished calls are cancelled when the ViewModel is cleared.
 */
class DeliveryOrderOperationViewModel(
    private val deliveryRepository: DeliveryRepository,
    private val shopRepository: ShopRepository,
    private val orderRepository: OrderRepository,
    private val userRepository: UserRepository,
) : ViewModel() {
    /**
     * Holds an empty, disabled setting until initData finishes, so the UI sees these defaults
     * before the load.
     */
    val selfPickupSetting = mutableStateOf(MealPrepareSetting(emptyList(), false))
    /**
     * Declared var, but initData only ever replaces its value, never the state object.
     */
    var selfDeliverySetting = mutableStateOf(MealPrepareSetting(emptyList(), false))
    /**
     * Set to true by cancelOrderPinDeliveryOrderCheckPermission when a PIN is required; this class
     * never sets it back to false.
     */
    val isPinRequired = mutableStateOf(false)
    /**
     * Entered PIN entries, capped at four by addPinCode and emptied by clearPinCodes.
     */
    val pinCodes = mutableStateListOf<String>()
    val isLoading = mutableStateOf(false)

    /**
     * Order id and cancel reason saved when a cancel needs a PIN; cancelOrderPinDeliveryOrder
     * itself takes the PIN as a parameter.
     */
    var pendingOrderId = ""
    var pendingCancelReason = ""
    /**
     * Raised by handleOrderAction when the user lacks the check_out permission; never reset in
     * this class.
     */
    val isCheckoutRequired = mutableStateOf<Boolean>(false)

    /**
     * Fetches the full shop setting and replaces both settings. A null response or a missing
     * operate_setting falls back to an empty, disabled setting, so a failed fetch resets rather
     * than keeps earlier values.
     */
    fun initData() {
        viewModelScope.launch {
            val response = ShopUtil.getShopFullSetting(shopRepository)
            selfPickupSetting.value = response?.operate_setting?.self_pickup_meal_prepare_setting
                ?: MealPrepareSetting(emptyList(), false)

            selfDeliverySetting.value =
                response?.operate_setting?.self_delivery_meal_prepare_setting
                    ?: MealPrepareSetting(emptyList(), false)
        }
    }

    /**
     * A fifth call is silently dropped once four entries exist; duplicate entries are accepted.
     */
    fun addPinCode(code: String) {
        if (pinCodes.size < 4) {
            pinCodes.add(code)
        }
    }


    /**
     * Shows a loader, resolves the shop id, submits the action, then toasts the outcome and runs
     * the matching callback on the main coroutine. onPrinted and onSuccess fire only after the
     * server call returns.
     */
    fun submitOrderPinDeliveryOrderAction(
        action: String,
        orderId: String,
        isCod: Boolean = false,
        isPaid: Boolean = false,
        showStatusText: Boolean = false,
        deliveryMethod: String = "",
        orderSource: String = "",
        onSuccess: (() -> Unit)? = null,
        onFailure: (() -> Unit)? = null,
        onPrinted: (() -> Unit)? = null,
    ) {
        viewModelScope.launch {
            ToastManager.showLoading()
            val shopId = ShopUtil.getShopId2(shopRepository)
            // notifyCourier and cancelNotifyCourier share submitOrderAction and differ only in the
            // isCancel flag; every other action goes through performDeliveryAction.
            val model =
                if (action == DeliveryActions.notifyCourier || action == DeliveryActions.cancelNotifyCourier) {
                    deliveryRepository.submitOrderAction(
                        orderId,
                        shopId,
                        isCancel = action == DeliveryActions.cancelNotifyCourier
                    )
                } else {
                    deliveryRepository.performDeliveryAction(
                        action,
                        shopId,
                        orderId,
                    )
                }
            // The loader is hidden before the result is handled, so the success or error toast is
            // not shown under it.
            ToastManager.hide()

            if (model.isSuccess()) {
                // 统一成功处理
                ToastManager.showSuccess(OrderActionText.getActionStatusText(action, showStatusText))
                // Printing happens only for a successful accept with a non-blank deliveryMethod.
                if (action == DeliveryActions.accept && deliveryMethod.isNotBlank()) {
                    // Printing runs in its own coroutine, so onPrinted and onSuccess are invoked
                    // right away without waiting for printOrder to finish or succeed.
                    viewModelScope.launch {
                        val orderInfo = OrderPrintModel().apply {
                            this.orderId = orderId
                            this.orderType = "online"
                            this.subType = deliveryMethod
                            this.operatorId = userRepository.getUserId2()
                            this.orderSource = orderSource
                        }

                        // Unpaid orders request the preparation scene; paid orders pass null.
                        val scenes = if (!isPaid) listOf("preparation") else null

                        ShopUtil.printOrder(
                            shopRepository,
                            scene = "accept_online_order",
                            orderInfo,
                            scenes = scenes,
                        )
                    }

                    onPrinted?.invoke()
                }

                onSuccess?.invoke()
            } else {
                // 错误处理
                if (model.code == 29002) {
                    // For result code 29002 a fixed permission-insufficient tip replaces any
                    // server message.
                    val string = StringUtils.getString(com.fensaren.module_data.R.string.prmission_insufficient_tips)
                    ToastManager.showError(string)
                } else {
                    // msg and reason each collapse to an empty string when null or empty.
                    var tips: String = model.msg.takeIf { !it.isNullOrEmpty() } ?: ""

                    var reason: String = model.reason?.takeIf { !it.isNullOrEmpty() } ?: ""

                    // With msg "Failed" and reason "busy" the toast reads "Failed(busy)"; with
                    // only a reason it reads "busy"; with neither it falls back to common_fail.
                    if (tips.isNotEmpty() && reason.isNotEmpty()) {
                        reason = "($reason)"
                    }

                    if (tips.isEmpty() && reason.isEmpty()) {
                        ToastManager.showError(StringResUtils.getStringResource(R.string.common_fail))
                    } else {
                        ToastManager.showError("${tips}${reason}")
                    }
                }

                // onFailure runs after whichever error toast was shown.
                onFailure?.invoke()
            }
        }
    }


    /**
     * Same loader, toast and callback pattern as submitOrderPinDeliveryOrderAction, but through
     * cancelOrderWithPin. pinCode defaults to an empty string when no PIN was collected.
     */
    fun cancelOrderPinDeliveryOrder(
        orderId: String,
        cancelReason: String? = null,
        pinCode: String = "",
        onSuccess: (() -> Unit)? = null,
        onFailure: (() -> Unit)? = null,
    ) {
        viewModelScope.launch {
            ToastManager.showLoading()
            val shopId = ShopUtil.getShopId2(shopRepository)
            val result = deliveryRepository.cancelOrderWithPin(
                action = DeliveryActions.cancel,
                shopId = shopId,
                orderId = orderId,
                cancelReason = cancelReason,
                pin = pinCode,
            )
            ToastManager.hide()

            if (result.isSuccess()) {
                ToastManager.showSuccess(StringResUtils.getStringResource(R.string.successfully_cancelled))
                onSuccess?.invoke()
            } else {
                if (result.code == 29002) {
                    ToastManager.showError(
                        StringUtils.getString(com.fensaren.module_data.R.string.prmission_insufficient_tips)
                    )
                } else {
                    // Unlike the submit path, only a null msg falls back to common_fail, and
                    // reason is not shown.
                    val errorMessage = result.msg ?: StringResUtils.getStringResource(R.string.common_fail)
                    ToastManager.showError(errorMessage)
                }
                onFailure?.invoke()
            }
        }
    }

    /**
     * Decides whether to confirm before submitting. Each known action maps to a cached boolean:
     * true submits at once, while false or never saved shows a dialog with a never-prompt-again
     * checkbox. An action with no key always submits without a dialog.
     */
    private fun submitOrderActionWithPrompt(
        action: String,
        orderId: String,
        isCod: Boolean,
        isPaid: Boolean,
        showStatusText: Boolean,
        deliveryMethod: String,
        orderSource: String,
        callCourierMethod: String,
        onSuccess: (() -> Unit)?,
        onFailure: (() -> Unit)?,
        onPrinted: (() -> Unit)?
    ) {
        // 定义关键键
        val key = when (action) {
            // pickUpFood shares the complete_online_order key; any action not listed gets an empty
            // key.
            DeliveryActions.accept -> "accept_online_order_need_dialog"
            DeliveryActions.ready -> "ready_online_order_need_dialog"
            DeliveryActions.delivery -> "delivery_online_order_need_dialog"
            DeliveryActions.pickUpFood -> "complete_online_order_need_dialog"
            DeliveryActions.notifyCourier -> "notify_courier_need_dialog"
            else -> ""
        }

        viewModelScope.launch {
            val needDialog =
                if (key.isNotEmpty()) {
                    // An absent key reads as false, so the first use of each action shows the
                    // dialog.
                    AppCache.getBool(Utils.getApp(), key, false)
                } else {
                    true // 没有关键说明不需要弹窗，直接走静默
                }
            // The checkbox state starts from the cached value, which is false in the dialog
            // branch. Whatever the user leaves it at is saved on confirm, so checking it makes
            // later calls skip the dialog.
            val checkedState = mutableStateOf(needDialog)
            // 如果没存过该 key，默认为 false，走弹窗
            if (checkedState.value) {
                submitOrderPinDeliveryOrderAction(
                    action = action,
                    orderId = orderId,
                    isCod = isCod,
                    isPaid = isPaid,
                    showStatusText = showStatusText,
                    deliveryMethod = deliveryMethod,
                    orderSource = orderSource,
                    onSuccess = onSuccess,
                    onFailure = onFailure,
                    onPrinted = onPrinted
                )
            } else {
                // callCourierMethod only affects the dialog text, not the submitted request.
                val content = OrderActionText.getActionMessage(action, callCourierMethod)
                // 第一次，弹出确认框
                ToastManager.showDialog(
                    CommonConfirmParams(
                        title = OrderActionText.getActionButtonText(action),
                        content = content,
                        onConfirm = {
                            viewModelScope.launch {
                                // Saving runs in a separate coroutine, so the submit below does
                                // not wait for the preference write.
                                AppCache.saveBool(
                                    Utils.getApp(),
                                    key,
                                    checkedState.value
                                )
                            }
                            submitOrderPinDeliveryOrderAction(
                                action = action,
                                orderId = orderId,
                                isCod = isCod,
                                isPaid = isPaid,
                                showStatusText = showStatusText,
                                deliveryMethod = deliveryMethod,
                                orderSource = orderSource,
                                onSuccess = onSuccess,
                                onFailure = onFailure,
                                onPrinted = onPrinted
                            )
                        },
                        contentView = {
                            NeverPromptAgainCheckbox(
                                checked = checkedState.value,
                                onCheckedChange = { checked ->
                                    checkedState.value = checked
                                }
                            )
                        }
                    )
                )
            }
        }
    }

    /**
     * Empties the entered PIN list; an already empty list is left untouched.
     */
    fun clearPinCodes() {
        if (pinCodes.isNotEmpty()) {
            pinCodes.clear()
        }
    }

    /**
     * Sorts entries by natural String order, so "3","1" becomes "1","3".
     */
    fun sortPinCodes() {
        if (pinCodes.isNotEmpty()) {
            pinCodes.sort()
        }
    }

    /**
     * If checkPermission("cancel_order") returns true, no call is made: the PIN flag is raised and
     * the order and reason are saved. onSuccess is not kept on that path. Otherwise the cancel is
     * sent at once without a PIN.
     */
    fun cancelOrderPinDeliveryOrderCheckPermission(
        orderId: String,
        cancelReason: String,
        onSuccess: (() -> Unit)?,
    ) {
        viewModelScope.launch {
            if (UserPermissionUtil.checkPermission("cancel_order")) {
                isPinRequired.value = true
                pendingOrderId = orderId // 保存订单号
                pendingCancelReason = cancelReason
            } else {
                cancelOrderPinDeliveryOrder(orderId, cancelReason, onSuccess = onSuccess)
            }
        }
    }


    /**
     * Resolves the order's status through the strategy for its mode, then picks the buttons.
     * WaitingToReceive always gives accept plus reject. Past that point, an unpaid order only gets
     * checkout, and a paid order gets one checkoutNew button labelled for its status.
     */
    fun buildFooterButtons(detail: DeliveryOrderDetailModel): DeliveryDetailFooterBtnListRes {
        // paidStatus must equal the lowercase "paid" exactly; any other value counts as unpaid.
        val isOrderPaid = detail.paidStatus == "PAID".lowercase()

        // Without an orderStatusFlowSetting the mode defaults to SIMPLE.
        val mode = ShopUtil.orderStatusFlowSetting?.let { ShopUtil.toOrderMode(it, detail.deliveryMethod) } ?: OrderMode.SIMPLE

        val statusStrategy = OrderStatusStrategyProvider.instance.strategyFor(mode)
        val orderSnapshot = detail.toStatusSnapshot()
        val status = statusStrategy.resolveStatus(orderSnapshot)

        if (status == OrderStatus.WaitingToReceive.instance) {
            return DeliveryDetailFooterBtnListRes(
                primary = DeliveryDetailFooterBtnInfo(
                    title = DeliveryActions.accept,
                    titleRes = R.string.delivery_order_accept,
                    icon = R.drawable.ic_add_to_cart,
                ),
                secondary = DeliveryDetailFooterBtnInfo(
                    title = DeliveryActions.cancel,
                    titleRes = R.string.delivery_order_reject,
                    icon = R.drawable.ic_common_cancel_order,
                    bgColor = AppColors.rejectColor
                )
            )
        }

        // For a paid order in ProductionComplete, DELIVERY mode shows the handover label and other
        // modes show the self-pick-up label; a status not listed gives titleRes 0.
        val buttonStringRes = when {
            status == OrderStatus.Making.instance -> R.string.delivery_order_type_ready
            status == OrderStatus.ProductionComplete.instance -> if (mode == OrderMode.DELIVERY) R.string.order_handover else R.string.order_type_self_pick_up
            status == OrderStatus.ReadyForPickup.instance -> R.string.order_handover
            status == OrderStatus.Delivering.instance -> R.string.order_send_to_customer
            else -> 0
        }
        // A fulfilled order gets a null primary, so a paid, fulfilled order ends with no buttons
        // at all.
        val deliveringButtonInfo = if (statusStrategy.isFulfilled(orderSnapshot)) {
            null
        } else {
            DeliveryDetailFooterBtnInfo(
                title = DeliveryActions.checkoutNew,
                titleRes = buttonStringRes,
                icon = R.drawable.ic_common_order,
            )
        }
        val notPaid = DeliveryDetailFooterBtnInfo(
            title = DeliveryActions.checkout,
            titleRes = R.string.tips_checkout,
            icon = R.drawable.ic_common_checkout,
        )
        // Checked after the WaitingToReceive case, so an unpaid order waiting to be received still
        // gets accept and reject.
        if (!isOrderPaid) {
            // 未结账
            return DeliveryDetailFooterBtnListRes(primary = notPaid)
        }
        return DeliveryDetailFooterBtnListRes(primary = deliveringButtonInfo, secondary = null)
    }

    /**
     * Guards the cancelling of paid orders, then dispatches on action. Only the final branch uses
     * showStatusText, callCourierMethod, onFailure and onPrinted.
     */
    fun handleOrderAction(
        action: String,
        detail: DeliveryOrderDetailModel,
        skipRefundCheck: Boolean = false,
        showStatusText: Boolean = false,
        callCourierMethod: String = "",
        onCancel: (() -> Unit)? = null,
        onSuccess: (() -> Unit)? = null,
        onFailure: (() -> Unit)? = null,
        onPrinted: (() -> Unit)? = null
    ) {
        // 1. 已支付订单的取消限制
        if (action == DeliveryActions.cancel &&
            detail.paidStatus == "PAID".lowercase() &&
            !skipRefundCheck
        ) {
            // The dialog has no confirm action, so it is only a notice; the early return keeps
            // onCancel from running. Passing skipRefundCheck = true bypasses this.
            ToastManager.showDialog(
                CommonConfirmParams(
                    title = StringResUtils.getStringResource(R.string.settlement_confirm_dialog_title),
                    content = StringResUtils.getStringResource(R.string.online_refund_not_support_tips)
                )
            )
            return
        }

        // 2. 根据 action 分发逻辑
        when (action) {
            // Permission is checked in a coroutine, so the flag or the navigation happens after
            // handleOrderAction returns.
            DeliveryActions.checkout -> {
                viewModelScope.launch {
                    // Without the checkout permission only the notice is raised. Otherwise checkout
                    // opens directly.
                    if (UserPermissionUtil.checkNoPermission("check_out")) {
                        isCheckoutRequired.value = true
                    } else {
                        CheckoutNavigator.instance.openCheckout(
                            detail.orderId, order = false, fromOnlineOrder = true
                        )
                    }
                }
            }

            DeliveryActions.cancel -> {
                // Cancelling is left entirely to the caller; nothing is sent from here.
                onCancel?.invoke()
            }
            DeliveryActions.checkoutNew -> {
                // Only onSuccess is passed on; onFailure and onPrinted are not used for this
                // action.
                onOrderOperation(detail, onSuccess)
            }
            else -> {
                // isPaid is recomputed with the same lowercase "paid" test used by
                // buildFooterButtons.
                submitOrderActionWithPrompt(
                    action = action,
                    orderId = detail.orderId,
                    isCod = BooleanUtils.isTrue(detail.is_cod()),
                    isPaid = (detail.paidStatus == "PAID".lowercase()),
                    showStatusText = showStatusText,
                    deliveryMethod = detail.deliveryMethod,
                    orderSource = detail.orderSource,
                    callCourierMethod = callCourierMethod,
                    onSuccess = onSuccess,
                    onFailure = onFailure,
                    onPrinted = onPrinted
                )
            }
        }
    }

    /**
     * Resolves the status again with the same mode and strategy as buildFooterButtons and maps it
     * to an operation code for operateOrder. The code choice mirrors the button label choice, and
     * a status with no match sends 0.
     */
    private fun onOrderOperation(order: DeliveryOrderDetailModel, onSuccess: (() -> Unit)?) {
        viewModelScope.launch {
            // The loading message is hidden on both the success and the failure path.
            ToastManager.showMessage(StringUtils.getString(com.fensaren.module_order.R.string.common_loading))
            val mode = ShopUtil.orderStatusFlowSetting?.let { ShopUtil.toOrderMode(it, order.deliveryMethod) } ?: OrderMode.SIMPLE

            val statusStrategy = OrderStatusStrategyProvider.instance.strategyFor(mode)
            val action = when (statusStrategy.resolveStatus(order.toStatusSnapshot())) {
                OrderStatus.Making.instance -> 4
                OrderStatus.ProductionComplete.instance -> if (mode == OrderMode.DELIVERY) 6 else 5
                OrderStatus.ReadyForPickup.instance -> 5
                OrderStatus.Delivering.instance -> 7
                else -> 0
            }
            val result = orderRepository.operateOrder(
                ShopUtil.getShopId2(shopRepository), order.orderId, false, action
            )
            result.onSuccess {
                // The toast is chosen by code and, for code 5, by mode. In DELIVERY mode a
                // ReadyForPickup order sends 5 and shows the out-for-delivery text, while a
                // ProductionComplete order sends 6 and shows the same text.
                ToastHelper.showSuccessText(when (action) {
                        4 -> {
                            StringUtils.getString(com.fensaren.module_order.R.string.order_is_ready)
                        }

                        5 -> {
                            if (mode == OrderMode.DELIVERY)
                                StringUtils.getString(com.fensaren.module_order.R.string.order_is_out_for_delivery)
                            else
                                StringUtils.getString(com.fensaren.module_order.R.string.delivery_order_finish_pick_up)
                        }

                        6 -> {
                            StringUtils.getString(com.fensaren.module_order.R.string.order_is_out_for_delivery)
                        }
                        7 -> {
                            StringUtils.getString(com.fensaren.module_order.R.string.order_send_to_customer)
                        }
                        else -> {
                            ""
                        }
                    })
                ToastManager.hide()
                onSuccess?.invoke()
            }
            // Every failure shows the generic network error, and neither callback is invoked.
            result.onFailure {
                ToastHelper.showNetworkError()
                ToastManager.hide()
            }
        }
    }
}
