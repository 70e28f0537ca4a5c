/*
 * Builds the "more actions" dropdown for an order detail screen, and only shows it while
 * viewModel.printing is true, which also serves as the menu's expanded flag. Each item is added
 * only when its condition holds: a callback was passed, a view-model flag is set, the order data
 * allows it, or the screen is a bar tab rather than a table order. Most item handlers run their
 * action and then set printing to false to close the menu. The cancel permission is checked once
 * in a launched effect and kept in local state. Cancel and change-order-type requests are routed
 * through view-model flags, dialogs or toasts depending on the order's payment and split-checkout
 * flags.
 */
package com.fensaren.module_order.orderDetail.ui.view

import android.app.Activity
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import com.fensaren.data.order.model.detail_v2.getPaymentInfo
import com.fensaren.data.order.model.ext.getPayment
import com.fensaren.data.shop.model.isDimeCredit
import com.fensaren.module_common.ui.view.CommonDropdownMenu
import com.fensaren.module_crm.CRMViewModel
import com.fensaren.module_order.R
import com.fensaren.module_order.orderDetail.OrderDetailViewModel
import app.common.ui.CommonConfirmParams
import app.common.ui.ToastManager
import app.common.util.ShopUtil
import app.common.util.StringResUtils
import app.common.util.ToastHelper
import app.common.util.UserPermissionUtil
import app.shift.ShopSettingsStore
import ordertype.orderTypeNameMap
import theme.bodyMedium
import theme.errorColor
import theme.primaryColor
import theme.textPrimaryColor
import ext.isTrue
import tables.TablesProvider
import menu.MenuItem

@Composable
fun TableOrderDetailMoreActionDropDownMenu(
    viewModel: OrderDetailViewModel,
    canCancel: Boolean = true,
    canUrge: Boolean = true,
    isBarTab: Boolean = false,
    paymentStatus: String = "",
    onPreAuth: (() -> Unit)? = null,
    onRemoveAll: (() -> Unit)? = null,
    onPrintReceipt:(() -> Unit)? = null
) {
    // Starts enabled, and can only be switched off by the permission check below.
    val cancelEnabled = remember { mutableStateOf(true) }
    // The cast requires the composable to be hosted with an Activity as its context. Any other
    // context type makes the cast throw.
    val context = LocalContext.current as Activity
    LaunchedEffect(Unit) {
        // The effect is keyed on Unit, so it runs once per composition. If settings are still
        // loading at that moment, the permission check is skipped and cancelEnabled stays true.
        if (ShopSettingsStore.loadingState.value) {
            return@LaunchedEffect
        }
        // The cancel action is hidden when the user lacks "cancel_order"
        if (UserPermissionUtil.checkNoPermission("cancel_order")) {
            cancelEnabled.value = false
        }
    }
    if (viewModel.printing.value) {
        CommonDropdownMenu(
            expanded = viewModel.printing.value,
            onDismissRequest = { viewModel.printing.value = false },
            offset = DpOffset(8.dp, 8.dp)
        ) {
            // The CRM view model is resolved from the nearest ViewModelStoreOwner. Its activity
            // and filter state are set again each time this menu content recomposes.
            val crmViewModel: CRMViewModel =
                androidx.lifecycle.viewmodel.compose.viewModel()
            crmViewModel.run {
                setActivity(context)
                setFilterState(viewModel.orderSource)
            }
            // The print item exists only when a callback is supplied. Inside the block the
            // parameter is smart-cast to non-null, so it can be invoked directly.
            onPrintReceipt?.let{
                MenuItem(
                    R.drawable.ic_order_more_print_receipt,
                    stringResource(R.string.print_receipt)
                ) {
                    viewModel.printing.value = false
                    onPrintReceipt.invoke()
                }
            }
            if (viewModel.orderSource.showAddCustomer.value) {
                MenuItem(
                    R.drawable.ic_order_more_add_customer,
                    stringResource(R.string.seat_order_add_customer)
                ) {
                    viewModel.orderSource.customerSelector.setVisible(true)
                    // If any payment channel is both of the dime-credit kind and open, the
                    // customer selector's dime-credit option is disabled. The == true comparison
                    // turns a null channel list into false.
                    ShopUtil.paymentConfig?.let {
                        val hasDimeCredit =
                            it.payChannelList?.any { item -> item.isDimeCredit() && item.is_open } == true
                        if (hasDimeCredit) viewModel.orderSource.customerSelector.dimeCredit()
                            .setEnabled(false)
                    }
                    viewModel.printing.value = false
                }
            }

            val orderTypeTags = viewModel.orderTypeTags
            if (orderTypeTags.isNotEmpty()) {
                MenuItem(
                    R.drawable.ic_change_order_type,
                    stringResource(R.string.change_order_type)
                ) {
                    val orderDetail = viewModel.orderDetail.value
                    // Any missing link in the chain counts as nothing paid. For example, a
                    // paid_amount of 500 or an ongoing split-checkout bill shows the toast and
                    // returns before printing is cleared, so the menu stays open.
                    val paid = orderDetail?.payment?.getPaymentInfo()?.paid_amount ?: 0L
                    val isProcessingSplitCheckout =
                        orderDetail?.hasOngoingSplitCheckoutBill
                    if (paid > 0L || isProcessingSplitCheckout == true) {
                        ToastManager.showMessage(StringResUtils.getStringResource(R.string.orders_paid_cannot_change_order_type))
                        return@MenuItem
                    }

                    // With exactly one tag, a confirmation dialog names the target type and its
                    // confirm opens that order page. With several tags, the menu closes and
                    // isRefundable is set instead.
                    if (orderTypeTags.size == 1) {
                        viewModel.printing.value = false
                        ToastManager.showDialog(
                            CommonConfirmParams(
                                title = StringResUtils.getStringResource(R.string.change_order_type),
                                contentView = {
                                    Text(
                                        buildAnnotatedString {
                                            val template =
                                                stringResource(R.string.sure_to_change_the_order_type)
                                            // The localized template is cut at its placeholder so
                                            // the type name can be styled separately. For example,
                                            // "Change to %s?" gives "Change to " and "?", with the
                                            // quoted name in the primary color placed between
                                            // them.
                                            val parts = template.split("%s")
                                            if (parts.size >= 2) {
                                                append(parts[0])
                                                withStyle(SpanStyle(color = primaryColor)) {
                                                    append(
                                                        "\"${
                                                            orderTypeNameMap[orderTypeTags.single()]
                                                                ?: orderTypeTags.single()
                                                        }\""
                                                    )
                                                }
                                                append(parts[1])
                                            } else {
                                                // Only reached when the template has no placeholder,
                                                // in which case replace returns the template
                                                // unchanged.
                                                append(
                                                    template.replace(
                                                        "%s",
                                                        orderTypeNameMap[orderTypeTags.single()]
                                                            ?: orderTypeTags.single()
                                                    )
                                                )
                                            }
                                        },
                                        modifier = Modifier.padding(bottom = 40.dp),
                                        style = bodyMedium.copy(color = textPrimaryColor),
                                        textAlign = TextAlign.Center
                                    )
                                },
                                onConfirm = {
                                    viewModel.openOrderPage(orderTypeTags.single())
                                },
                            )
                        )
                    } else {
                        viewModel.printing.value = false
                        viewModel.isRefundable.value = true
                    }
                }
            }
            // Bar tabs get the pre-auth item, while other orders get the table, urge and
            // temporary-code items.
            if (isBarTab) {
                // Pre-auth is offered only when the passed status is exactly "none" and the bar
                // tab setting has pre-auth switched on.
                if (paymentStatus == "none") {
                    val barTabSetting = viewModel.barTabSetting.value
                    if (barTabSetting?.is_open_pre_auth.isTrue) {
                        MenuItem(
                            R.drawable.ic_order_more_pre_auth,
                            stringResource(R.string.bar_tab_pre_auth_amount)
                        ) {
                            // Unlike most items, this handler does not reset printing, so the
                            // menu's open state is left as it is.
                            onPreAuth?.invoke()
                        }
                    }
                }
            } else {
                if (viewModel.hasTable.value) {
                    MenuItem(
                        R.drawable.ic_order_more_change_table,
                        stringResource(R.string.order_title_move)
                    ) {
                        // Hands the table code, the pending text, the current table status, the
                        // order id and the payment's checkout method to the table provider, then
                        // closes the menu.
                        TablesProvider.changeTable(
                            viewModel.tableCode2,
                            viewModel.pendingTextState.value,
                            viewModel.orderDetail.value?.table?.table_status,
                            viewModel.orderIdState.value,
                            viewModel.orderDetail.value.getPayment()?.checkout_method
                        )
                        viewModel.printing.value = false
                    }
                }
                // Shown only when the caller allows urging and the order is not already flagged as
                // urged.
                if (canUrge && !viewModel.orderDetail.value?.flag?.is_urge.isTrue) {
                    MenuItem(
                        R.drawable.ic_order_more_urge,
                        stringResource(R.string.urge)
                    ) {
                        viewModel.urge()
                        viewModel.printing.value = false
                    }
                }
                // The generate and clear items share one condition, so they always appear or
                // disappear together.
                if (viewModel.canGenerateTemporaryCode() && viewModel.hasTable.value) {
                    MenuItem(
                        R.drawable.ic_order_more_generate_code,
                        stringResource(R.string.code_generate_and_print_new_temporary_code)
                    ) {
                        viewModel.generateAndPrintTemporaryCode()
                        viewModel.printing.value = false
                    }
                    // Counts the entries whose code_type is "temporary", and uses 0 when the model
                    // or its items are null. For example, three codes of which two are temporary
                    // give a label formatted with 2.
                    val temporaryCount =
                        viewModel.tableCodeModel.value?.items?.count { it?.code_type == "temporary" }
                            ?: 0
                    MenuItem(
                        R.drawable.ic_order_more_delete_code,
                        stringResource(R.string.code_clear_temporary_code, temporaryCount)
                    ) {
                        viewModel.clearTemporaryCode()
                        viewModel.printing.value = false
                    }
                }
            }
            // The transfer item needs the loaded order detail, because the permission check and
            // the call both use its employee's user_id. A missing id is passed on as an empty
            // string.
            viewModel.orderDetail.value?.let {
                if (viewModel.canOpenBarTab(it.employee?.user_id)) {
                    MenuItem(
                        R.drawable.ic_order_more_transfer_order,
                        stringResource(R.string.order_transfer_order)
                    ) {
                        viewModel.openOrderForEmployee(it.employee?.user_id ?: "", it.orderId)
                        viewModel.printing.value = false
                    }
                }
            }
            // As with printing, the remove-all item depends only on whether a callback was
            // supplied, and is drawn in the error color.
            onRemoveAll?.let {
                MenuItem(
                    R.drawable.ic_order_more_remove_all_items,
                    stringResource(R.string.remove_all_items),
                    color = errorColor
                ) {
                    viewModel.printing.value = false
                    onRemoveAll.invoke()
                }
            }
            // Both cancel variants require the caller's canCancel and the permission result held
            // in cancelEnabled.
            if (isBarTab) {
                if (canCancel && cancelEnabled.value) {
                    MenuItem(
                        R.drawable.ic_order_more_cancel_order,
                        stringResource(R.string.common_cancel),
                        color = errorColor
                    ) {
                        // The open pre-auth check comes first and reads the auth amount from
                        // orderDetailState, not orderDetail, defaulting to 0. Only when it fails
                        // does the split-checkout flag choose between barTabVisible and
                        // discountState.
                        if (viewModel.hasOpenPreAuth(viewModel.orderDetailState.value?.bar_tab_info?.auth_amount ?: 0L)) {
                            viewModel.preAuthDialogVisible.value = true
                        } else {
                            if (viewModel.orderDetail.value?.flag?.is_split_checkout.isTrue) {
                                viewModel.barTabVisible.value = true
                            } else {
                                viewModel.discountState.value = true
                            }
                        }
                        viewModel.printing.value = false
                    }
                }
            } else {
                if (canCancel && cancelEnabled.value) {
                    val checkoutMethod = viewModel.orderDetail.value.getPayment()?.checkout_method
                    // For non-bar-tab orders whose checkout method is "split_by_aa", the cancel
                    // item is not added at all.
                    if (checkoutMethod != "split_by_aa") {
                        MenuItem(
                            R.drawable.ic_order_more_cancel_order,
                            stringResource(R.string.common_cancel),
                            color = errorColor
                        ) {
                            // Split checkout takes precedence over an ongoing mixed payment. A
                            // mixed-paid order only gets a failure toast, but the menu still
                            // closes afterwards.
                            if (viewModel.orderDetail.value?.flag?.is_split_checkout.isTrue) {
                                viewModel.barTabVisible.value = true
                            } else if (viewModel.orderDetail.value?.flag?.is_ongoing_mix_paid.isTrue) {
                                ToastHelper.showFailure(R.string.cancel_order_has_mix_paid)
                            } else {
                                viewModel.discountState.value = true
                            }
                            viewModel.printing.value = false
                        }
                    }
                }
            }
        }
    }
}
