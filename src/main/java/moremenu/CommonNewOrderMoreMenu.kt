/*
 * Builds the "more" dropdown menu for an order screen. It appears only while the caller's isShow
 * state is true, and most items set that state back to false. Each item is gated by state read
 * from CommonOrderViewModel or OrderDetailViewModel, or by whether an optional callback was given.
 * A permission check runs once, when the composable enters composition, and decides whether the
 * cancel item can be offered.
 */
package moremenu

import android.app.Activity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.common.util.ShopUtil
import app.common.util.UserPermissionUtil
import ext.orFalse
import com.fensaren.data.shop.model.isDimeCredit
import com.fensaren.module_common.ui.view.CommonDropdownMenu
import com.fensaren.module_crm.CRMViewModel
import com.fensaren.module_order.R
import com.fensaren.module_order.common_order.CommonOrderViewModel
import com.fensaren.module_order.orderDetail.OrderDetailViewModel
import theme.AppColors
import menuitem.MenuItemWithIcon

@Composable
fun CommonNewOrderMoreMenu(
    activity: Activity?, isShow: MutableState<Boolean>,
    viewModel: CommonOrderViewModel, orderDetailViewModel: OrderDetailViewModel,
    showBarTabActions: Boolean = false, orderType: String? = "",
    onPreAuth: (() -> Unit)? = null, onCancelOrder: (() -> Unit)? = null,
    onRemoveAllItems: (() -> Unit)? = null
) {
    // Stays false unless the permission check below passes, so the cancel item stays hidden by
    // default.
    val cancelDialogVisible = remember { mutableStateOf(false) }

    // The Unit key runs this once per entry into composition, so a permission change while the
    // screen stays open is not picked up.
    LaunchedEffect(Unit) {
        if (UserPermissionUtil.checkPermission("cancel_order")) {
            cancelDialogVisible.value = true
        }
    }

    if (isShow.value) {
        // Runs each time the menu is composed while shown, passing the activity and the order
        // print queue to the CRM view model.
        val crmViewModel = viewModel<CRMViewModel>().apply {
            setActivity(activity)
            setFilterState(viewModel.orderPrintQueue)
        }
        CommonDropdownMenu(
            visible = true,
            onDismissRequest = { isShow.value = false },
            offset = DpOffset(8.dp, 8.dp)
        ) {
            if (viewModel.orderPrintQueue.printState().value) {
                MenuItemWithIcon(
                    R.drawable.ic_order_more_add_customer,
                    stringResource(R.string.seat_order_add_customer)
                ) {
                    // Turns the config on first; the settings are then turned off only if some pay
                    // channel is both dime credit and open. With no payment config or no such
                    // channel, the settings are left as they were.
                    viewModel.orderPrintQueue.config().isEnabled = true
                    ShopUtil.paymentConfig?.payChannelList?.firstOrNull {
                        isDimeCredit(it) && it.is_open
                    }?.let {
                        viewModel.orderPrintQueue.config().settings().isEnabled = false
                    }
                    isShow.value = false
                }
            }
            // table code related actions
            if (orderDetailViewModel.hasTable.value && orderDetailViewModel.tableCode2.isNotEmpty()) {
                MenuItemWithIcon(
                    R.drawable.ic_order_more_generate_code,
                    stringResource(R.string.code_generate_and_print_new_temporary_code)
                ) {
                    orderDetailViewModel.generateAndPrintTemporaryCode()
                    // These two items reset printing but do not set isShow to false, so the menu
                    // stays open after they are tapped.
                    orderDetailViewModel.printing.value = false
                }
                // Counts only entries whose code_type is "temporary"; for example, types
                // temporary, fixed and temporary give 2. A null model or item list gives 0.
                val count = orderDetailViewModel.tableCodeModel.value?.items?.count {
                    it?.code_type == "temporary"
                } ?: 0
                MenuItemWithIcon(
                    R.drawable.ic_order_more_delete_code,
                    stringResource(R.string.code_clear_temporary_code, count)
                ) {
                    orderDetailViewModel.clearTemporaryCode()
                    orderDetailViewModel.printing.value = false
                }
            }
            MenuItemWithIcon(
                R.drawable.ic_order_more_remark,
                stringResource(R.string.common_remark)
            ) {
                // Sets preAuthInProgress2 to true and closes the menu.
                viewModel.preAuthInProgress2.value = true
                isShow.value = false
            }

            onRemoveAllItems?.let {
                MenuItemWithIcon(
                    R.drawable.ic_order_more_remove_all_items,
                    stringResource(R.string.remove_all_items),
                    AppColors.error()
                ) {
                    // The menu is closed before the caller's callback runs.
                    isShow.value = false
                    it.invoke()
                }
            }

            if (showBarTabActions) {
                // Only the "none" order type offers pre-auth, and only when the bar tab setting
                // has is_open_pre_auth set to true. A null setting counts as false.
                when (orderType) {
                    "none" -> if (viewModel.barTabSetting.value?.is_open_pre_auth.orFalse()) {
                        MenuItemWithIcon(
                            R.drawable.ic_order_more_pre_auth,
                            stringResource(R.string.bar_tab_pre_auth_amount),
                        ) { onPreAuth?.invoke() }
                    }
                }
                // Needs both the permission from the effect above and a non-null onCancelOrder.
                // The callback is the item's whole click handler, so nothing here closes the menu.
                if (cancelDialogVisible.value) {
                    onCancelOrder?.let {
                        MenuItemWithIcon(
                            R.drawable.ic_order_more_cancel_order,
                            stringResource(R.string.common_cancel),
                            AppColors.error(), it
                        )
                    }
                }
            }
        }
    }
}
