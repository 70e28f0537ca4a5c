/*
 * Builds the footer of an order detail drawer. The first composable reads the order, two view
 * models and the shop settings, and works out which buttons to show and whether refund is enabled.
 * It turns each button's click into a view-model call or an activity-result launch. It then passes
 * all of this to a stateless content composable that lays the buttons out in one row. A refund on
 * an order whose invoice is voided first shows a one-button dialog held in local state, and
 * findActivity finds the activity that is finished after a submit.
 */
package app.instore.footer

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.data.crm.model.InvoiceRequestModel
import com.fensaren.data.order.model.detail_v4.OrderDetailV4
import com.fensaren.data.order.model.detail_v4.ext.showSendCardNumber
import com.fensaren.data.order.model.detail_v4.ext.getGiftCardModels
import com.fensaren.data.order.model.detail_v4.ext.transferToV3
import com.fensaren.data.shop.model.isSetupInvoicingInfoConfiguration
import com.fensaren.data.table.model.GiftCardRequestModel
import com.fensaren.data.user.model.permissionCashCheckout
import com.fensaren.module_common.model.EventModel
import com.fensaren.module_common.ui.view.ButtonArrangement
import com.fensaren.module_common.ui.view.CommonDialog
import com.fensaren.module_crm.gift_card.contract.GiftCardResultContract
import com.fensaren.module_crm.invoice.contract.InvoiceResultContract
import com.fensaren.module_order.common.view_model.OrderBaseViewModel
import com.fensaren.module_order_list.R
import com.fensaren.module_order_list.detail.ui.view.drawerView.model.transformOrderDetailToVO
import com.fensaren.module_order_list.detail.view_model.OrderDetailViewModel
import com.fensaren.module_order_list.detail.view_model.OrderOperationViewModel
import app.ui.button.CommonButton
import app.common.ui.ToastManager
import extensions.isTrue
import app.order.route.OrderNavigator
import app.shift.ShopSettingsStore
import theme.AppColors
import theme.AppShapes
import theme.AppTypography
import app.common.util.ShopUtil
import app.common.util.ToastHelper
import kotlinx.coroutines.launch

/**
 * Every flag below is recomputed from orderDetail and view-model state on each recomposition; only
 * the voided-invoice dialog flag is remembered across recompositions.
 */
@Composable
fun GalneVelDetailDrawerFooter(orderDetail: OrderDetailV4) {
    // viewModel() without a key returns the instance held by the nearest ViewModelStoreOwner, so
    // the OrderDetailViewModel fetched again at 394 is this same instance when the content runs
    // under this footer.
    val orderDetailModel = viewModel<OrderDetailViewModel>()
    val orderOperationModel = viewModel<OrderOperationViewModel>()
    val context = LocalContext.current
    // Can be null when no Activity is found in the context chain; every finish call below uses ?.
    // and then does nothing.
    val activity = context.findActivity()
    val user = ShopSettingsStore.getCurrentUser().value
    // Only matters for all-cash orders; see the refund enablement passed at 122.
    val isActionAllow = user.permissionCashCheckout()
    // Gathers transactions from every bill; a null bill_list or null transaction_list adds
    // nothing. For example, bills with [cash, card] and null give [cash, card].
    val transactions = orderDetail.bill_list?.flatMap { it.transaction_list.orEmpty() } ?: emptyList()
    // The isNotEmpty guard is needed because all() is true on an empty list. So [] gives false,
    // [cash, cash] gives true and [cash, card] gives false.
    val isAllCash = transactions.isNotEmpty() && transactions.all { it.pay_channel == "cash" }
    val coroutineScope = rememberCoroutineScope()
    // Remembered so the voided-invoice dialog stays open across recompositions until it is
    // confirmed or dismissed.
    var showVoidedInvoiceDialog by remember { mutableStateOf(false) }

    // Hands the order's bill info to the operation model when the invoice result asks to print directly
    fun printDirectly() {
        // When the converted order has no billInfo, nothing is sent to the operation model.
        transformOrderDetailToVO(orderDetailModel, orderDetail).billInfo?.let {
            orderOperationModel.done(orderDetail.order_id, it)
        }
    }

    // A voided invoice shows the tips dialog first, otherwise the refund starts right away
    fun handleRefund() {
        // Only the exact status "voided" routes through the dialog at 199, whose confirm runs the
        // same refund call as the else branch.
        if (orderDetail.invoice_info?.status == "voided") {
            showVoidedInvoiceDialog = true
        } else {
            orderOperationModel.refund(orderDetail.transferToV3())
        }
    }

    // Registered during composition so it survives recomposition; the callback acts only when the
    // returned result asks for direct printing.
    val eInvoiceContractLauncher =
        rememberLauncherForActivityResult(contract = InvoiceResultContract()) { result ->
            if (result?.isPrintDirectly.isTrue()) {
                printDirectly()
            }
        }

    // The result is ignored; launching only opens the gift card number flow.
    val eGiftCardLauncher =
        rememberLauncherForActivityResult(contract = GiftCardResultContract()) { result ->
            // 无需处理
        }

    // PAID shows the SMS receipt only once settings are loaded, and REFUNDED shows it only for a
    // guest. A PAID order before settings load shows no SMS button.
    val showReceiptButton =
        (orderDetail.status == "PAID" && ShopSettingsStore.isSettingsLoaded())
                || (orderDetail.status == "REFUNDED" && ShopSettingsStore.isGuest());
    // Either PAID or REFUNDED qualifies, but only while email receipts are enabled for the shop.
    val showEmailReceiptButton =
        (orderDetail.status == "PAID" || orderDetail.status == "REFUNDED") && ShopUtil.isEmailReceiptEnabled();
    // 已取消的订单不能打印
    val showPrintButton =
        orderDetail.status != "CANCELLED";
    // All three must hold: the order's refund flag, payment enabled, and the two-POS flag being
    // off.
    val showRefundButton = orderDetail.flag?.enable_refund.isTrue() &&
            orderDetailModel.isPayEnabledState.value &&
            !orderDetailModel.isTwoPosStateFlag.value
    //电子发票展示规则：1、已支付订单  2、已开启电子发票配置
    val showEInvoiceButton = if (orderDetail.status == "PAID") {
        // Needs e-invoicing enabled and no invoice status yet; null or "" counts as none, while a
        // status such as "voided" hides the button.
        orderDetailModel.eInvoiceSetting.value?.invoicing_configuration?.enable.isTrue() &&
                orderDetail.invoice_info?.status.isNullOrEmpty()
    } else {
        false
    }
    // Whether the gift card number button shows is left entirely to the order's own extension.
    val showReceiveCardButton = orderDetail.showSendCardNumber()
    // The reject button follows the view model's dish dialog state, and the submit button on the
    // next line follows versionExpired.
    val showDishRejectButton = orderDetailModel.dishDialogShownState.value
    val showDishSubmitButton = orderDetailModel.versionExpired.value

    // Refund is enabled with the cash checkout permission or when the order is not all cash. An
    // all-cash order without the permission gets a disabled button whose tap shows the permission
    // error toast. A cash plus card order stays enabled without the permission.
    GalneVelDetailDrawerFooterContent(
        showReceiptButton = showReceiptButton,
        showEmailReceiptButton = showEmailReceiptButton,
        showPrintButton = showPrintButton,
        showRefundButton = showRefundButton,
        isRefundButtonEnabled = isActionAllow || !isAllCash,
        showReceiveCardButton = showReceiveCardButton,
        showEInvoiceButton = showEInvoiceButton,
        showDishRejectButton = showDishRejectButton,
        showDishSubmitButton = showDishSubmitButton,
        onReceiptClick = {
            // 收据按钮点击事件处理
            orderOperationModel.smsReceipt(orderDetailModel.detailForDisplay)
        },
        onEmailReceiptClick = {
            orderOperationModel.loadDishesInfo(orderDetailModel.detailForDisplay);
        },
        onPrintClick = {
            orderOperationModel.successState.value = true;
        },
        onRefundClick = {
            // 退款按钮点击事件处理
            handleRefund()
        },
        onRefundDisabledClick = {
            ToastHelper.showErrorRes(R.string.cash_refund_permission_denied)
        },
        onEInvoiceClick = {
            coroutineScope.launch {
                // emit is a suspending call, so the event is emitted inside the coroutine and the
                // invoice screen is launched only after emit returns.
                ToastManager.eventFlow
                    .emit(EventModel("main_event_reset_first_resume"))
                // Platform and the setup flag come from the e-invoice setting and are null when
                // that setting is null. The order id is sent as the reference with ref type
                // "dishesOrder".
                eInvoiceContractLauncher.launch(
                    InvoiceRequestModel(
                        platform = orderDetailModel.eInvoiceSetting.value?.platform,
                        userId = orderDetail.customer?.user_id,
                        refNumber = orderDetail.order_id,
                        refType = "dishesOrder",
                        invoiceStatus = orderDetail.invoice_info?.status,
                        hasSetupInvoicingInfoConfiguration = orderDetailModel.eInvoiceSetting.value?.isSetupInvoicingInfoConfiguration(),
                    )
                )
            }
        },
        onSendCardClick = {
            eGiftCardLauncher.launch(
                GiftCardRequestModel(
                    type = "GiftCardTypeSendCardNumber",
                    giftCardModels = orderDetail.getGiftCardModels(),
                    orderId = orderDetail.order_id,
                )
            )
        },
        onRejectClick = {
            // 拒单按钮点击事件处理
            orderDetailModel.autoRefund = true
        },
        onSubmitClick = {
            orderDetailModel.orderOperation(
                onOperationSuccess = { activity?.finish() },
                onOpenOrderModifyReason = {
                    OrderNavigator.openOrderDetail(
                        orderTag = "",
                        from = "to_pay",
                        id = orderDetail.order_id,
                        type = orderDetail.type,
                        associatedOrderId = "",
                        pickupCode = "",
                        isCreateToOldOrderPage = false,
                        fastfoodPickupCode = orderDetail.pick_up_code ?: "",
                        orderOrigin = orderDetail.origin,
                    )
                    activity?.finish()
                },
            )
        }
    )

    // Stays in composition at all times; the show flag alone decides visibility. Confirm clears
    // the flag and then refunds; dismiss only clears it, so no refund happens.
    CommonDialog(
        show = showVoidedInvoiceDialog,
        content = stringResource(R.string.e_invoice_invoice_refund_tips),
        confirmText = stringResource(R.string.common_ok),
        buttonArrangement = ButtonArrangement.Single,
        onConfirm = {
            showVoidedInvoiceDialog = false
            orderOperationModel.refund(orderDetail.transferToV3())
        },
        onDismiss = {
            showVoidedInvoiceDialog = false
        },
    )

}


/**
 * Holds no state. With the defaults every button is hidden, refund is enabled, and null callbacks
 * make taps do nothing, so callers opt in to each button.
 */
@Composable
fun GalneVelDetailDrawerFooterContent(
    showReceiptButton: Boolean = false,
    showEmailReceiptButton: Boolean = false,
    showPrintButton: Boolean = false,
    showRefundButton: Boolean = false,
    isRefundButtonEnabled: Boolean = true,
    showReceiveCardButton: Boolean = false,
    showEInvoiceButton: Boolean = false,
    showDishRejectButton: Boolean = false,
    showDishSubmitButton: Boolean = false,
    onReceiptClick: (() -> Unit)? = null,
    onEmailReceiptClick: (() -> Unit)? = null,
    onPrintClick: (() -> Unit)? = null,
    onRefundClick: (() -> Unit)? = null,
    onRefundDisabledClick: (() -> Unit)? = null,
    onEInvoiceClick: (() -> Unit)? = null,
    onSendCardClick: (() -> Unit)? = null,
    onRejectClick: (() -> Unit)? = null,
    onSubmitClick: (() -> Unit)? = null,
) {
    // Buttons appear in a fixed order: SMS, email, print, refund, e-invoice, gift card, reject,
    // submit. Each one is 12dp apart.
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // weight(1f) gives the label all width left after the buttons, which pushes the buttons to
        // the row's end. The start padding is applied before the weight.
        Text(
            text = stringResource(R.string.order_total_include_tips),
            modifier = Modifier.padding(start = 16.dp).weight(1f),
            style = AppTypography.body().copy(color = AppColors.secondaryText()),
        )
        /**
         * 发送短信小票
         */
        if (showReceiptButton) {
            // 收据
            CommonButton(
                text = stringResource(R.string.sms_sms_receipt),
                color = AppColors.primaryButton(),
                leftPainter = painterResource(R.drawable.ic_sms_receipt),
                textStyle = AppTypography.buttonText()
                    .copy(color = androidx.compose.ui.graphics.Color.White),
                modifier = Modifier
                    .widthIn(min = 160.dp)
                    .height(40.dp)
                    .clip(AppShapes.button()),
                contentPadding = PaddingValues(horizontal = 16.dp),
                iconSpacing = 8.dp,
            ) {
                // ?.invoke makes a missing callback a no-op instead of a crash, and the same holds
                // for every button below.
                onReceiptClick?.invoke()
            }
        }
        /**
         * 发送邮件小票
         */
        if (showEmailReceiptButton) {
            // Uses the same size, shape and padding as the SMS button, with at least 160dp width
            // and 40dp height.
            CommonButton(
                text = stringResource(R.string.cds_email_receipt),
                color = AppColors.primaryButton(),
                leftPainter = painterResource(R.drawable.ic_email_receipt),
                textStyle = AppTypography.buttonText()
                    .copy(color = androidx.compose.ui.graphics.Color.White),
                modifier = Modifier
                    .widthIn(min = 160.dp)
                    .height(40.dp)
                    .clip(AppShapes.button()),
                contentPadding = PaddingValues(horizontal = 16.dp),
                iconSpacing = 8.dp,
            ) {
                onEmailReceiptClick?.invoke()
            }
        }

        // The caller hides this only for CANCELLED orders; its tap in the footer only sets the
        // operation model's successState to true.
        if (showPrintButton) {
            // 打印
            CommonButton(
                text = stringResource(R.string.print_receipt),
                color = AppColors.primaryButton(),
                leftPainter = painterResource(R.drawable.ic_print_receipt),
                textStyle = AppTypography.buttonText()
                    .copy(color = androidx.compose.ui.graphics.Color.White),
                modifier = Modifier
                    .widthIn(min = 160.dp)
                    .height(40.dp)
                    .clip(AppShapes.button()),
                contentPadding = PaddingValues(horizontal = 16.dp),
                iconSpacing = 8.dp,
            ) {
                // Any further printing work is left to whatever observes successState.
                onPrintClick?.invoke()
            }
        }

        /**
         * 退款操作按钮
         */
        if (showRefundButton) {
            // 退款
            CommonButton(
                text = stringResource(R.string.bill_number_refund),
                color = AppColors.dangerButton(),
                leftPainter = painterResource(R.drawable.ic_refund_action),
                textStyle = AppTypography.buttonText()
                    .copy(color = androidx.compose.ui.graphics.Color.White),
                enabled = isRefundButtonEnabled,
                modifier = Modifier
                    .widthIn(min = 160.dp)
                    .height(40.dp)
                    .clip(AppShapes.button()),
                contentPadding = PaddingValues(horizontal = 16.dp),
                iconSpacing = 8.dp,
                onDisabledClick = onRefundDisabledClick,
            ) {
                // The enabled flag and onRefundDisabledClick are handed to CommonButton together
                // with this click block.
                onRefundClick?.invoke()
            }
        }

        /**
         * 电子发票
         */
        if (showEInvoiceButton) {
            // 电子发票
            CommonButton(
                text = stringResource(R.string.e_invoice_e_invoice),
                color = AppColors.secondaryButton(),
                leftPainter = painterResource(R.drawable.ic_e_invoice),
                textStyle = AppTypography.buttonText()
                    .copy(color = androidx.compose.ui.graphics.Color.White),
                modifier = Modifier
                    .widthIn(min = 160.dp)
                    .height(40.dp)
                    .clip(AppShapes.button()),
                contentPadding = PaddingValues(horizontal = 16.dp),
                iconSpacing = 8.dp,
            ) {
                // In the footer this launches the invoice flow from a coroutine.
                onEInvoiceClick?.invoke()
            }
        }

        /**
         * 发送礼品卡
         */
        if (showReceiveCardButton) {
            // Styled with the accent color like submit, as opposed to the danger color of refund
            // and reject.
            CommonButton(
                text = stringResource(R.string.gift_card_send_card_number),
                color = AppColors.accentButton(),
                leftPainter = painterResource(R.drawable.ic_send_card_number),
                textStyle = AppTypography.buttonText()
                    .copy(color = androidx.compose.ui.graphics.Color.White),
                modifier = Modifier
                    .widthIn(min = 160.dp)
                    .height(40.dp)
                    .clip(AppShapes.button()),
                contentPadding = PaddingValues(horizontal = 16.dp),
                iconSpacing = 8.dp,
            ) {
                // Sends the order's gift card models and order id to the gift card screen.
                onSendCardClick?.invoke()
            }
        }

        // In the footer this only sets autoRefund on the detail view model and starts no call of
        // its own.
        if (showDishRejectButton) {
            // 拒绝
            CommonButton(
                text = stringResource(R.string.delivery_order_reject),
                color = AppColors.dangerButton(),
                leftPainter = painterResource(R.drawable.ic_common_cancel_order),
                textStyle = AppTypography.buttonText()
                    .copy(color = androidx.compose.ui.graphics.Color.White),
                modifier = Modifier
                    .widthIn(min = 160.dp)
                    .height(40.dp)
                    .clip(AppShapes.button()),
                contentPadding = PaddingValues(horizontal = 16.dp),
                iconSpacing = 8.dp,
            ) {
                // A null onRejectClick leaves the tap without effect.
                onRejectClick?.invoke()
            }
        }

        // The view model is fetched only while this button shows, so a hidden submit button never
        // touches it.
        if (showDishSubmitButton) {
            // Typed as OrderBaseViewModel to read submitButtonText, but it resolves the
            // OrderDetailViewModel class, so it shares the footer's instance under the same owner.
            val orderBaseViewModel: OrderBaseViewModel = viewModel<OrderDetailViewModel>()
            // 操作提交
            CommonButton(
                text = orderBaseViewModel.submitButtonText.value,
                color = AppColors.accentButton(),
                leftPainter = painterResource(R.drawable.ic_submit_order_svg),
                textStyle = AppTypography.buttonText()
                    .copy(color = androidx.compose.ui.graphics.Color.White),
                modifier = Modifier
                    .widthIn(min = 160.dp)
                    .height(40.dp)
                    .clip(AppShapes.button()),
                contentPadding = PaddingValues(horizontal = 16.dp),
                iconSpacing = 8.dp,
            ) {
                // In the footer this runs orderOperation, which finishes the activity on success
                // or after opening the order detail route.
                onSubmitClick?.invoke()
            }
        }
    }
}

/**
 * Unwraps wrappers recursively until an Activity is found. A ContextThemeWrapper around an
 * Activity returns that Activity. An Application context reaches a base context that is not a
 * wrapper and yields null.
 */
internal fun Context.findActivity(): Activity? = when (this) {
    is Activity -> this
    is ContextWrapper -> baseContext.findActivity()
    else -> null
}
