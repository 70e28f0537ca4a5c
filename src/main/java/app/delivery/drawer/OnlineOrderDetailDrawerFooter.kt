/*
 * Draws the row of action buttons at the bottom of a delivery order detail drawer and turns each
 * click into view model calls. DeliveryOrderFooter picks between two footers. OrderPinFooter asks
 * the detail and operation view models which buttons apply. ThirdPartyFooter decides its buttons
 * itself from the order's status and platform strings. Each footer passes only flags, button infos
 * and callbacks to a matching stateless Content composable, which lays out a fixed-order Row of
 * CommonButtons. Both footers register an invoice launcher that refreshes the order detail when
 * the result asks for direct printing, and both launch suspend work in a scope tied to the
 * composition.
 */
package app.delivery.drawer

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.data.delivery.common.constant.Platform
import com.fensaren.data.delivery.common.model.DeliveryOrderDetailModel
import com.fensaren.data.delivery.common.model.isOrderPinOrder
import com.fensaren.data.delivery.common.model.isOrderProcessing
import com.fensaren.module_crm.invoice.contract.InvoiceResultContract
import com.fensaren.module_delivery.R
import com.fensaren.module_delivery.order_detail.DeliveryOrderDetailViewModel
import com.fensaren.module_delivery.order_detail.DeliveryOrderOperationViewModel
import com.fensaren.module_delivery.order_list.DeliveryOrderListViewModel
import com.fensaren.module_delivery.order_list.model.DeliveryDetailFooterBtnInfo
import com.fensaren.module_delivery.order_list.model.DeliveryDetailFooterBtnListRes
import com.fensaren.module_delivery.order_list.view_model.GoFoodOperationViewModel
import com.fensaren.module_delivery.order_list.view_model.ShopeeOperationViewModel
import app.ui.button.CommonButton
import app.ui.button.SingleCheckboxButton
import app.delivery2.DeliveryActions
import app.common.util.StringResUtils
import app.common.ext.BooleanUtils
import delivery.status.OrderActionText
import delivery.orderlist.ui.ListRefreshCompose
import app.ui.theme.AppColors
import app.ui.theme.AppColors2
import app.ui.theme.AppShapes
import app.ui.theme.AppTypography
import kotlinx.coroutines.launch

// ============================================================================
// MARK: - Online Order Detail Drawer Footer
// ============================================================================

@Composable
fun DeliveryOrderFooter(
    orderDetail: DeliveryOrderDetailModel,
    onOrderStateChange: (() -> Unit)? = null,
    onShowNotifyCourierFragment: (() -> Unit)? = null,
) {
    // The choice is made again on every recomposition from the current orderDetail, and both
    // branches receive the same two optional callbacks unchanged.
    if (orderDetail.isOrderPinOrder()) {
        OrderPinFooter(
            orderDetail = orderDetail,
            onOrderStateChange = onOrderStateChange,
            onShowNotifyCourierFragment = onShowNotifyCourierFragment
        )
    } else {
        ThirdPartyFooter(
            orderDetail = orderDetail,
            onOrderStateChange = onOrderStateChange,
            onShowNotifyCourierFragment = onShowNotifyCourierFragment
        )
    }
}

// Helper function to find Activity from Context
fun Context.findActivity(): Activity? = when (this) {
    is Activity -> this
    is ContextWrapper -> baseContext.findActivity()
    else -> null
}

// ============================================================================
// MARK: - Order Pin Footer
// ============================================================================

@Composable
fun OrderPinFooter(
    orderDetail: DeliveryOrderDetailModel,
    onOrderStateChange: (() -> Unit)? = null,
    onShowNotifyCourierFragment: (() -> Unit)? = null,
) {
    // viewModel() returns the instance held by the nearest ViewModelStoreOwner, so these objects
    // are shared with other composables under that owner that ask for the same class. Such a
    // composable can observe the showReceiptTagState and uberDeliveryState flags set by the clicks
    // below.
    val deliveryOrderDetailViewModel = viewModel<DeliveryOrderDetailViewModel>()
    val deliveryOrderOperationViewModel = viewModel<DeliveryOrderOperationViewModel>()

    // The scope is cancelled when this composable leaves the composition, so invoice loading
    // started from a click stops if the footer goes away mid-request.
    val scope = rememberCoroutineScope()
    // Unwraps ContextWrapper base contexts until an Activity is found. The result is null when
    // there is none, and then the pay/finish handler below does nothing because of its safe call.
    val activity = LocalContext.current.findActivity()

    // Invoice launcher
    val invoiceResultContract = rememberLauncherForActivityResult(InvoiceResultContract()) {
        // The result and its flag are read with safe calls. A null result therefore reaches isTrue
        // as null, and only a flag that isTrue accepts leads to a refresh.
        if (BooleanUtils.isTrue(it?.isPrintDirectly)) {
            deliveryOrderDetailViewModel.refreshOrderDetail()
        }
    }

    // Build footer buttons from ViewModel
    val footerBtnListRes = if (orderDetail.isOrderProcessing()) {
        // Recomputed on every recomposition because the result is not remembered. Only processing
        // orders get view-model-built confirm and cancel infos.
        deliveryOrderOperationViewModel.buildFooterButtons(orderDetail)
    } else {
        // A default-constructed result is used here, so whatever its confirm and cancel fields
        // hold by default decides the extra buttons for orders that are not processing.
        DeliveryDetailFooterBtnListRes()
    }

    // The Cancel flag also needs orderStatus other than "to_accept". A processing order in
    // "to_accept" therefore shows no fixed Cancel button, but the cancelBtnInfo button from
    // buildFooterButtons can still appear.
    OrderPinFooterContent(
        showReceiptButton = true,
        isOrderProcessing = orderDetail.isOrderProcessing() && orderDetail.orderStatus != "to_accept",
        confirmBtnInfo = footerBtnListRes?.confirmBtnInfo,
        cancelBtnInfo = footerBtnListRes?.cancelBtnInfo,
        showRefundButton = deliveryOrderDetailViewModel.isCompletedAndPermitted(orderDetail),
        showInvoiceButton = deliveryOrderDetailViewModel.canRequestInvoice(orderDetail),
        showNotifyCourierButton = deliveryOrderDetailViewModel.isUberDeliveryPending(orderDetail),
        onPrintReceiptSelected = {
            deliveryOrderDetailViewModel.showReceiptTagState.value = true
        },
        onCancelSelected = {
            deliveryOrderDetailViewModel.cancelOrder(orderDetail)
        },
        onNoticeButtonSelected = { action ->
            // A delivery action is handled separately when Uber delivery is available
            if (action == DeliveryActions.delivery && deliveryOrderDetailViewModel.isUberDeliveryAvailable(orderDetail)) {
                // Setting this flag is the whole effect of the click: handleOrderAction is not
                // called in this case, so whatever observes uberDeliveryState must carry the
                // delivery on.
                deliveryOrderDetailViewModel.uberDeliveryState.value = true
            } else {
                // Every other action goes here, including delivery when Uber delivery is not
                // available. Refund and self-delivery flags are computed at click time, and the
                // three lambdas let the operation view model print a simple receipt or start
                // payment on this screen.
                deliveryOrderOperationViewModel.handleOrderAction(
                    action = action,
                    orderDetail = orderDetail,
                    isRefundAllowed = deliveryOrderDetailViewModel.isRefundAllowed(orderDetail),
                    isSelfDeliveryAvailable = deliveryOrderDetailViewModel.isSelfDeliveryAvailable(orderDetail),
                    simpleReceiptPrintCancelCallback = {
                        deliveryOrderDetailViewModel.printSimpleReceipt(orderDetail)
                    },
                    onOrderStateChange = onOrderStateChange,
                    onShowNotifyCourierFragment = onShowNotifyCourierFragment,
                    payOrFinishHandler = {
                        activity?.startOrderPayment(orderDetail)
                    }
                )
            }
        },
        onRefundButtonSelected = {
            deliveryOrderDetailViewModel.refund(orderDetail)
        },
        onInvoiceButtonSelected = {
            scope.launch {
                // The lookup runs inside the coroutine. When it returns null, no invoice screen
                // opens and the click has no other effect.
                deliveryOrderDetailViewModel.loadInvoiceInput(orderDetail)?.let {
                    // The result of this launch comes back in the invoiceResultContract callback
                    // above, which may refresh the detail.
                    invoiceResultContract.launch(it)
                }
            }
        },
        onNotifyCourierSelected = {
            deliveryOrderOperationViewModel.handleOrderAction(
                action = DeliveryActions.notifyCourier,
                orderDetail = orderDetail,
                uberDeliveryPlatformName = "Uber Eats",
                onOrderStateChange = onOrderStateChange,
                onShowNotifyCourierFragment = onShowNotifyCourierFragment
            )
        }
    )
}

/**
 * Stateless button row for pin orders. Buttons appear left to right in this order: print receipt,
 * cancel, notify courier, the supplied cancel info, the supplied confirm info, refund, e-invoice.
 * Each shows only when its flag is true or its info is non-null. Every click uses a safe call, so
 * a shown button with a null callback does nothing.
 */
@Composable
fun OrderPinFooterContent(
    showReceiptButton: Boolean = false,
    isOrderProcessing: Boolean = false,
    confirmBtnInfo: DeliveryDetailFooterBtnInfo? = null,
    cancelBtnInfo: DeliveryDetailFooterBtnInfo? = null,
    showRefundButton: Boolean = false,
    showInvoiceButton: Boolean = false,
    showNotifyCourierButton: Boolean = false,
    onPrintReceiptSelected: (() -> Unit)? = null,
    onCancelSelected: (() -> Unit)? = null,
    onNoticeButtonSelected: ((String) -> Unit)? = null,
    onRefundButtonSelected: (() -> Unit)? = null,
    onInvoiceButtonSelected: (() -> Unit)? = null,
    onNotifyCourierSelected: (() -> Unit)? = null,
) {
    // spacedBy puts 12 dp only between buttons that are actually emitted, so hidden buttons leave
    // no gap.
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // Print Receipt
        if (showReceiptButton) {
            // Every button in this row shares the same 160 dp minimum width, 40 dp height, button
            // shape, 16 dp horizontal padding, 8 dp icon spacing and white text. Only color, icon,
            // label and click differ.
            CommonButton(
                AppColors.receiptButton(),
                modifier = Modifier
                    .widthIn(min = 160.dp)
                    .height(40.dp)
                    .clip(shape = AppShapes.button()),
                icon = painterResource(id = R.drawable.ic_print_receipt),
                text = stringResource(id = R.string.print_receipt),
                textStyle = AppTypography.buttonText().copy(color = Color.White),
                contentPadding = PaddingValues(horizontal = 16.dp),
                iconSpacing = 8.dp,
                onClick = { onPrintReceiptSelected?.invoke() }
            )
        }

        // Cancel Button
        if (isOrderProcessing) {
            // This Cancel calls onCancelSelected directly. It is separate from the cancelBtnInfo
            // button further on, whose click sends that info's action string instead.
            CommonButton(
                AppColors.cancelButton(),
                modifier = Modifier
                    .widthIn(min = 160.dp)
                    .height(40.dp)
                    .clip(shape = AppShapes.button()),
                icon = painterResource(id = R.drawable.ic_common_cancel_order),
                text = stringResource(id = R.string.common_cancel),
                textStyle = AppTypography.buttonText().copy(color = Color.White),
                contentPadding = PaddingValues(horizontal = 16.dp),
                iconSpacing = 8.dp,
                onClick = { onCancelSelected?.invoke() }
            )
        }

        // Notify Courier Button
        if (showNotifyCourierButton) {
            // Shown when the detail view model reports pending Uber delivery. Its click goes to
            // the notifyCourier action with the platform name passed in by OrderPinFooter.
            CommonButton(
                AppColors.notifyCourierButton(),
                modifier = Modifier
                    .widthIn(min = 160.dp)
                    .height(40.dp)
                    .clip(shape = AppShapes.button()),
                icon = painterResource(id = R.drawable.ic_common_notify_courier),
                text = stringResource(id = R.string.notify_courier),
                textStyle = AppTypography.buttonText().copy(color = Color.White),
                contentPadding = PaddingValues(horizontal = 16.dp),
                iconSpacing = 8.dp,
                onClick = { onNotifyCourierSelected?.invoke() }
            )
        }

        // Footer cancel button info
        cancelBtnInfo?.let { info ->
            CommonButton(
                info.background ?: AppColors2.primaryButton(),
                modifier = Modifier
                    .widthIn(min = 160.dp)
                    .height(40.dp)
                    .clip(shape = AppShapes.button()),
                icon = if (info.iconId > 0) {
                    // Resource ids are trusted only when positive. For example, an info with
                    // iconId 0 and a valid textRes gives a text-only button, because resource id 0
                    // cannot be resolved by painterResource.
                    painterResource(id = info.iconId)
                } else {
                    // No painter is passed when the info has no icon id.
                    null
                },
                text = if (info.textRes > 0) {
                    // A textRes of 0 or below gives an empty label, while the button still shows
                    // and sends its action.
                    stringResource(id = info.textRes)
                } else {
                    ""
                },
                textStyle = AppTypography.buttonText().copy(color = Color.White),
                contentPadding = PaddingValues(horizontal = 16.dp),
                iconSpacing = 8.dp,
                onClick = { onNoticeButtonSelected?.invoke(info.action) }
            )
        }

        // Footer confirm button info
        confirmBtnInfo?.let { info ->
            CommonButton(
                info.background ?: AppColors2.primaryButton(),
                modifier = Modifier
                    .widthIn(min = 160.dp)
                    .height(40.dp)
                    .clip(shape = AppShapes.button()),
                icon = if (info.iconId > 0) {
                    // Uses the same positive-id guards as the cancel info. Both infos report
                    // clicks through onNoticeButtonSelected, so the caller tells them apart only
                    // by the action string.
                    painterResource(id = info.iconId)
                } else {
                    null
                },
                text = if (info.textRes > 0) {
                    stringResource(id = info.textRes)
                } else {
                    ""
                },
                textStyle = AppTypography.buttonText().copy(color = Color.White),
                contentPadding = PaddingValues(horizontal = 16.dp),
                iconSpacing = 8.dp,
                onClick = { onNoticeButtonSelected?.invoke(info.action) }
            )
        }

        // Refund Button
        if (showRefundButton) {
            // Refund reuses the cancel button color and appears after the view-model-supplied
            // buttons.
            CommonButton(
                AppColors.cancelButton(),
                modifier = Modifier
                    .widthIn(min = 160.dp)
                    .height(40.dp)
                    .clip(shape = AppShapes.button()),
                icon = painterResource(id = R.drawable.ic_refund_action),
                text = stringResource(id = R.string.bill_number_refund),
                textStyle = AppTypography.buttonText().copy(color = Color.White),
                contentPadding = PaddingValues(horizontal = 16.dp),
                iconSpacing = 8.dp,
                onClick = { onRefundButtonSelected?.invoke() }
            )
        }

        // E-Invoice Button
        if (showInvoiceButton) {
            // E-invoice is always the last button when shown.
            CommonButton(
                AppColors.invoiceButton(),
                modifier = Modifier
                    .widthIn(min = 160.dp)
                    .height(40.dp)
                    .clip(shape = AppShapes.button()),
                icon = painterResource(id = R.drawable.ic_e_invoice),
                text = stringResource(id = R.string.e_invoice_e_invoice),
                textStyle = AppTypography.buttonText().copy(color = Color.White),
                contentPadding = PaddingValues(horizontal = 16.dp),
                iconSpacing = 8.dp,
                onClick = { onInvoiceButtonSelected?.invoke() }
            )
        }
    }
}

// ============================================================================
// MARK: - Third Party Footer
// ============================================================================

@Composable
fun ThirdPartyFooter(
    orderDetail: DeliveryOrderDetailModel,
    onOrderStateChange: (() -> Unit)? = null,
    onShowNotifyCourierFragment: (() -> Unit)? = null,
) {
    // All four are fetched on every call, but the shopee and goFood view models are used only for
    // accepting orders and for the reject and cancel helpers below.
    val listViewModel = viewModel<DeliveryOrderListViewModel>()
    val detailViewModel = viewModel<DeliveryOrderDetailViewModel>()
    val shopeeViewModel = viewModel<ShopeeOperationViewModel>()
    val goFoodViewModel = viewModel<GoFoodOperationViewModel>()

    // Cancelled with the composition, like the scope in OrderPinFooter. Every primary and
    // secondary action below runs in it.
    val scope = rememberCoroutineScope()

    // Invoice result launcher
    val invoiceResultContract = rememberLauncherForActivityResult(InvoiceResultContract()) {
        // Uses the same rule as OrderPinFooter: refresh only when the result's isPrintDirectly
        // flag passes isTrue.
        if (BooleanUtils.isTrue(it?.isPrintDirectly)) {
            detailViewModel.refreshOrderDetail()
        }
    }

    // Determine if order is finished
    val isFinished = orderDetail.status == "completed" ||
                    orderDetail.status == "cancelled" ||
                    orderDetail.status == "refunded"

    // Cancel (secondary) and status (primary) buttons depend on order status and platform
    val showSecondaryButton: Boolean
    // These four vals have no initializer, so Kotlin's definite-assignment check makes every when
    // branch set all of them. A new branch that skips one will not compile.
    val showPrimaryButton: Boolean
    // A null action leaves a shown button clickable but without effect, since the Content
    // composable invokes it with a safe call.
    val primaryAction: (() -> Unit)?
    val secondaryAction: (() -> Unit)?
    when {
        // This check comes first, so for an unfinished haat order the status branches never apply.
        // A "preparing" haat order gets the complete action, not ready. A finished haat order
        // falls through to the status checks and lands in else.
        orderDetail.platform == Platform.haat.name && !isFinished -> {
            // Completion goes to the list view model by orderId, with both caller callbacks
            // forwarded.
            primaryAction = {
                scope.launch {
                    listViewModel.completeOrder(orderDetail.orderId, onOrderStateChange, onShowNotifyCourierFragment)
                }
            }
            // No cancel is offered on this path, so secondaryAction stays null.
            showSecondaryButton = false
            showPrimaryButton = true
            secondaryAction = null
        }

        // On "to_accept": veltalia shows neither button; shopeefood and gofood show both; ubereats
        // and wolt show only the primary; unknown platforms show none.
        orderDetail.status == "to_accept" -> {
            // Platforms are compared by the enum constant's name, so the order's platform string
            // must match that name exactly. Any other string takes the else arm.
            showSecondaryButton = when (orderDetail.platform) {
                Platform.veltalia.name -> false
                Platform.shopeefood.name, Platform.gofood.name -> true
                Platform.ubereats.name, Platform.wolt.name -> false
                else -> false
            }
            showPrimaryButton = when (orderDetail.platform) {
                Platform.veltalia.name -> false
                Platform.shopeefood.name, Platform.gofood.name, Platform.ubereats.name, Platform.wolt.name -> true
                else -> false
            }
            // Reject and refresh run in one coroutine, so the detail reloads only after reject
            // returns. Each platform asks for its reject reasons its own way.
            secondaryAction = {
                scope.launch {
                    ThirdPartyPlatformRoutingLambda(orderDetail, detailViewModel, goFoodViewModel)()
                    // Sits after the reject call in the same coroutine, so if that call throws,
                    // this refresh is skipped.
                    detailViewModel.refreshOrderDetail()
                }
            }
            // Accept is dispatched by platform. shopeefood and gofood use their own view models
            // with the whole order. All other platforms use the list view model by orderId, which
            // is the only path here that receives the caller callbacks. Unlike reject, accept is
            // not followed by a refresh here.
            primaryAction = {
                scope.launch {
                    when (orderDetail.platform) {
                        Platform.shopeefood.name -> shopeeViewModel.acceptOrder(orderDetail)
                        Platform.gofood.name -> goFoodViewModel.acceptOrder(orderDetail)
                        else -> listViewModel.acceptOrder(
                            orderDetail.orderId,
                            onOrderStateChange,
                            onShowNotifyCourierFragment
                        )
                    }
                }
            }
        }

        // On "preparing": cancel shows for veltalia, gofood and ubereats. The ready action shows
        // for veltalia, shopeefood, gofood and ubereats. For wolt it shows only when the delivery
        // method is "self_pick_up".
        orderDetail.status == "preparing" -> {
            // For example, a wolt order in "preparing" delivered by courier gets neither cancel
            // nor the ready button, while a veltalia order gets both.
            showSecondaryButton = when (orderDetail.platform) {
                Platform.veltalia.name -> true
                Platform.shopeefood.name -> false
                Platform.gofood.name, Platform.ubereats.name -> true
                Platform.wolt.name -> false
                else -> false
            }
            showPrimaryButton = when (orderDetail.platform) {
                Platform.veltalia.name, Platform.shopeefood.name, Platform.gofood.name, Platform.ubereats.name -> true
                // The ready button for wolt depends on deliveryMethod, so a wolt "self_pick_up"
                // order shows it and any other method hides it.
                Platform.wolt.name -> orderDetail.deliveryMethod == "self_pick_up"
                else -> false
            }
            // Cancel is followed by a refresh in the same coroutine, so the detail reloads after
            // the cancel call returns. GoFood asks for its reasons, Grab and Uber Eats for the
            // cancel reason the backend takes.
            secondaryAction = {
                scope.launch {
                    // This helper takes the GoFood view model before the detail view model, the
                    // reverse of the argument order used for the reject helper above.
                    OrderStatusUpdateCoroutine(orderDetail, goFoodViewModel, detailViewModel)
                    detailViewModel.refreshOrderDetail()
                }
            }
            primaryAction = {
                scope.launch {
                    // Ready uses one call for every platform, with no platform switch as in
                    // accept, and no refresh follows it here.
                    listViewModel.readyOrder(orderDetail.orderId, onOrderStateChange, onShowNotifyCourierFragment)
                }
            }
        }

        else -> {
            // Finished, unknown or other statuses get no cancel or status action. The row then
            // shows only the receipt button and, when allowed, e-invoice.
            showSecondaryButton = false
            showPrimaryButton = false
            secondaryAction = null
            primaryAction = null
        }
    }

    // Show e-invoice button for completed orders without an invoice
    val showEInvoiceButton = orderDetail.status == "completed" &&
        orderDetail.invoice_info?.status.isNullOrEmpty() &&
        detailViewModel.isInvoiceEnabled()

    // Receipt is always shown here. E-invoice needs all three conditions: status "completed", a
    // null invoice_info or a null or empty invoice status, and invoicing enabled. A completed
    // order whose invoice_info carries any non-empty status gets no e-invoice button.
    ThirdPartyFooterContent(
        orderDetail = orderDetail,
        showReceiptButton = true,
        showSecondaryButton = showSecondaryButton,
        showPrimaryButton = showPrimaryButton,
        showEInvoiceButton = showEInvoiceButton,
        onPrintReceiptSelected = {
            detailViewModel.showReceiptTagState.value = true
        },
        onSecondaryButtonSelected = secondaryAction,
        onPrimaryButtonSelected = primaryAction,
        onEInvoiceSelected = {
            scope.launch {
                // Loads the invoice input the same way as OrderPinFooter. A null result opens
                // nothing.
                detailViewModel.loadInvoiceInput(orderDetail)?.let {
                    invoiceResultContract.launch(it)
                }
            }
        }
    )

    // Emitted after the button row, and only on the third-party path. The pin-order footer has no
    // such call.
    ListRefreshCompose()
}

/**
 * Stateless row for third-party orders. Buttons appear in the fixed order print receipt, cancel,
 * status action, e-invoice. Each is controlled only by its flag, and each click is a safe call.
 */
@Composable
fun ThirdPartyFooterContent(
    orderDetail: DeliveryOrderDetailModel,
    showReceiptButton: Boolean = false,
    showSecondaryButton: Boolean = false,
    showPrimaryButton: Boolean = false,
    showEInvoiceButton: Boolean = false,
    onPrintReceiptSelected: (() -> Unit)? = null,
    onSecondaryButtonSelected: (() -> Unit)? = null,
    onPrimaryButtonSelected: (() -> Unit)? = null,
    onEInvoiceSelected: (() -> Unit)? = null,
) {
    // spacedBy(12.dp) adds space only between emitted buttons.
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // Print Receipt
        if (showReceiptButton) {
            // The receipt click only forwards to the caller, which in ThirdPartyFooter sets
            // showReceiptTagState.
            CommonButton(
                AppColors.receiptButton(),
                modifier = Modifier
                    .widthIn(min = 160.dp)
                    .height(40.dp)
                    .clip(shape = AppShapes.button()),
                icon = painterResource(id = R.drawable.ic_print_receipt),
                text = stringResource(id = R.string.print_receipt),
                textStyle = AppTypography.buttonText().copy(color = Color.White),
                contentPadding = PaddingValues(horizontal = 16.dp),
                iconSpacing = 8.dp,
                onClick = { onPrintReceiptSelected?.invoke() }
            )
        }

        // Secondary Button (Cancel)
        if (showSecondaryButton) {
            // Always labelled as cancel, although in the "to_accept" branch the caller's action
            // rejects the order.
            CommonButton(
                AppColors.cancelButton(),
                modifier = Modifier
                    .widthIn(min = 160.dp)
                    .height(40.dp)
                    .clip(shape = AppShapes.button()),
                icon = painterResource(id = R.drawable.ic_common_cancel_order),
                text = stringResource(id = R.string.common_cancel),
                textStyle = AppTypography.buttonText().copy(color = Color.White),
                contentPadding = PaddingValues(horizontal = 16.dp),
                iconSpacing = 8.dp,
                onClick = { onSecondaryButtonSelected?.invoke() }
            )
        }

        // Primary Button (order status action)
        if (showPrimaryButton) {
            // The label is resolved at draw time from status, deliveryMethod and platform, so the
            // same button reads differently for each state the caller handles.
            val statusRes = OrderActionText.getStatusStringRes(
                orderDetail.status,
                orderDetail.deliveryMethod,
                orderDetail.platform
            )
            CommonButton(
                AppColors2.primaryButton(),
                modifier = Modifier
                    .widthIn(min = 160.dp)
                    .height(40.dp)
                    .clip(shape = AppShapes.button()),
                icon = painterResource(id = R.drawable.ic_common_order),
                text = if (statusRes > 0) {
                    // A non-positive id gives an empty label, while the button stays visible and
                    // clickable.
                    stringResource(id = statusRes)
                } else {
                    ""
                },
                textStyle = AppTypography.buttonText().copy(color = Color.White),
                contentPadding = PaddingValues(horizontal = 16.dp),
                iconSpacing = 8.dp,
                onClick = { onPrimaryButtonSelected?.invoke() }
            )
        }

        // E-Invoice Button
        if (showEInvoiceButton) {
            // Shown only when the caller's invoice conditions all hold. The click goes to
            // onEInvoiceSelected.
            CommonButton(
                AppColors.invoiceButton(),
                modifier = Modifier
                    .widthIn(min = 160.dp)
                    .height(40.dp)
                    .clip(shape = AppShapes.button()),
                icon = painterResource(id = R.drawable.ic_e_invoice),
                text = stringResource(id = R.string.e_invoice_e_invoice),
                textStyle = AppTypography.buttonText().copy(color = Color.White),
                contentPadding = PaddingValues(horizontal = 16.dp),
                iconSpacing = 8.dp,
                onClick = { onEInvoiceSelected?.invoke() }
            )
        }
    }
}

// ============================================================================
// MARK: - Never Prompt Again Checkbox
// ============================================================================

@Composable
fun NeverPromptAgainCheckbox(
    checked: Boolean,
    onChange: (Boolean) -> Unit,
) {
    // Keeps no state of its own: checked and onChange pass straight to SingleCheckboxButton. The
    // label comes from StringResUtils rather than stringResource, and the padding leaves 20 dp
    // above and 40 dp below.
    SingleCheckboxButton(
        checked,
        onChange,
        StringResUtils.getString(R.string.never_prompt_again),
        Modifier.padding(top = 20.dp, bottom = 40.dp)
    )
}
