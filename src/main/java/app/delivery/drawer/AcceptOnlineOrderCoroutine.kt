/*
 * Accepts an online delivery order by sending it to that platform's own accept call, with an
 * optional confirmation dialog shown first. AcceptOnlineOrderCoroutine runs the two platform
 * pre-checks, then reads a cached flag. When the flag is true, it dispatches at once. Otherwise it
 * shows a confirm dialog; on confirm, the dialog's checkbox state is persisted and acceptOrder
 * forwards to dispatchAcceptByPlatform. Every platform branch shows the accepted toast and calls
 * onAccepted on success, and calls onDismissed from onShow.
 */
package app.delivery.drawer

import androidx.compose.runtime.mutableStateOf
import app.common.ui.CommonConfirmParams
import app.common.ui.ToastManager
import app.common.util.StringResUtils
import app.veltalia.beforeOperationOrder
import app.veltalia.beforeUpdateOrder
import app.delivery.PlatformRegistry
import com.blankj.utilcode.util.Utils
import com.fensaren.data.delivery.common.constant.Platform
import com.fensaren.data.delivery.common.model.DeliveryOrderDetailModel
import com.fensaren.module_common.cache.AppCache
import com.fensaren.module_delivery.R
import com.fensaren.module_delivery.order_list.DeliveryOrderListViewModel
import com.fensaren.module_delivery.order_list.view_model.GoFoodOperationViewModel
import com.fensaren.module_delivery.order_list.view_model.ShopeeOperationViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Thin wrapper with the same arguments that adds no logic before dispatchAcceptByPlatform; the
 * dialog's confirm handler calls it.
 */
internal fun acceptOrder(
    model: DeliveryOrderDetailModel,
    shopeeOperationViewModel: ShopeeOperationViewModel,
    goFoodOperationViewModel: GoFoodOperationViewModel,
    deliveryOrderListViewModel: DeliveryOrderListViewModel,
    onAccepted: (() -> Unit)?,
    onDismissed: (() -> Unit)?
) {
    dispatchAcceptByPlatform(
        model,
        shopeeOperationViewModel,
        goFoodOperationViewModel,
        deliveryOrderListViewModel,
        onAccepted,
        onDismissed
    )
}

// region dispatch
fun dispatchAcceptByPlatform(
    model: DeliveryOrderDetailModel,
    shopeeOperationViewModel: ShopeeOperationViewModel,
    goFoodOperationViewModel: GoFoodOperationViewModel,
    deliveryOrderListViewModel: DeliveryOrderListViewModel,
    onAccepted: (() -> Unit)?,
    onDismissed: (() -> Unit)?
) {
    // Closes any open dialog first, so the confirm dialog is gone before the platform request
    // starts.
    ToastManager.dismissDialog()
    val platform = model.platform
    // Platform is compared as a plain string against the enum names, so a value that differs in
    // case or spelling falls through to the final else.
    if (platform == Platform.shopeefood.name) {
        shopeeOperationViewModel.confirmOrder(
            platformOrderId = model.platformOrderId,
            orderSource = model.orderSource,
            onSuccess = {
                ToastManager.hide()
                ToastManager.showSuccess(StringResUtils.getStringResource(R.string.order_accepted))
                onAccepted?.invoke()
            },
            onShow = {
                ToastManager.hide()
                onDismissed?.invoke()
            }
        )
    } else if (platform == Platform.gofood.name) {
        // GoFood also receives the order list's current status filter, read at the moment of the
        // call.
        goFoodOperationViewModel.confirmOrder(
            platformOrderId = model.platformOrderId,
            pastOrderSource = model.orderSource,
            status = deliveryOrderListViewModel.statusFilter.value,
            onSuccess = {
                ToastManager.hide()
                ToastManager.showSuccess(StringResUtils.getStringResource(R.string.order_accepted))
                onAccepted?.invoke()
            },
            onShow = {
                ToastManager.hide()
                onDismissed?.invoke()
            }
        )
    } else if (platform == Platform.ubereats.name || platform == Platform.wolt.name) {
        // Uber Eats and Wolt share one path that passes the internal orderId rather than
        // platformOrderId. On success this path also refreshes the delivery list, which the other
        // two branches do not do here.
        deliveryOrderListViewModel.uberConfirmOrder(
            orderId = model.orderId,
            orderSource = model.orderSource,
            onSuccess = {
                ToastManager.hide()
                ToastManager.showSuccess(StringResUtils.getStringResource(R.string.order_accepted))
                deliveryOrderListViewModel.refreshDeliveryList()
                onAccepted?.invoke()
            },
            onShow = {
                ToastManager.hide()
                onDismissed?.invoke()
            }
        )
    } else {
        // Unrecognised platforms only hide the toast; neither onAccepted nor onDismissed is
        // called.
        ToastManager.hide()
    }
}

// endregion

// region async handlers
suspend fun AcceptOnlineOrderCoroutine(
    model: DeliveryOrderDetailModel,
    shopeeOperationViewModel: ShopeeOperationViewModel,
    goFoodOperationViewModel: GoFoodOperationViewModel,
    deliveryOrderListViewModel: DeliveryOrderListViewModel,
    onAccepted: (() -> Unit)?,
    onDismissed: (() -> Unit)?,
    coroutineScope: CoroutineScope
) {
    // Platform pre-checks; stop when either returns true
    if (PlatformRegistry.supportedPlatforms().contains(model.platform)) {
        if (beforeOperationOrder(model.platform)) return
        // A null platform_merchant_id is passed as an empty string. Platforms outside the registry
        // skip both checks and go straight on.
        if (beforeUpdateOrder(model.platform, model.platform_merchant_id ?: "")) return
    }

    val needShowAcceptDialog = AppCache.getBool(
        Utils.getApp(),
        "accept_online_order_need_dialog",
        false
    )

    // Checkbox state starts from the cached flag, which defaults to false. It is held in Compose
    // state so the dialog's checkbox recomposes and the confirm handler reads the latest choice.
    // Example: with the cached value false, the dialog shows; ticking the box and confirming
    // stores true, so the next accept skips the dialog.
    val neverRemind = mutableStateOf(needShowAcceptDialog)
    if (neverRemind.value) {
        dispatchAcceptByPlatform(
            model,
            shopeeOperationViewModel,
            goFoodOperationViewModel,
            deliveryOrderListViewModel,
            onAccepted,
            onDismissed
        )
    } else {
        ToastManager.showDialog(
            params = CommonConfirmParams(
                title = StringResUtils.getStringResource(R.string.accept_order),
                content = StringResUtils.getStringResource(R.string.sure_to_accept_order),
                onConfirm = {
                    coroutineScope.launch {
                        // The save runs in a launched coroutine, so acceptOrder below starts
                        // without waiting and the write may finish after the accept request has
                        // begun.
                        AppCache.saveBool(
                            Utils.getApp(),
                            "accept_online_order_need_dialog",
                            neverRemind.value
                        )
                    }
                    acceptOrder(
                        model,
                        shopeeOperationViewModel,
                        goFoodOperationViewModel,
                        deliveryOrderListViewModel,
                        onAccepted,
                        onDismissed
                    )
                },
                bottomView = {
                    NeverPromptAgainCheckbox(
                        checked = neverRemind.value,
                        onCheckedChange = { neverRemind.value = it }
                    )
                }
            )
        )
    }
}
// endregion
