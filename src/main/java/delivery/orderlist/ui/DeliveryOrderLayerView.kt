/*
 * Stacks dialogs and overlays over the delivery order screens, each shown while a boolean state
 * held in a view model is true. The detail layer adds the top bar, printer, refund, reject and
 * cancel-reason dialogs. The list layer adds the first-login dialog, a loading overlay, two
 * account warnings and the merchant dialog. Callbacks write these states back, usually to false,
 * and the change recomposes the layer to hide or show each dialog.
 */
package delivery.orderlist.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import app.delivery.login.logout
import app.delivery.login.resetLogin
import app.login2.MerchantNotEqualDialog
import cancelorder.dialog.EmptyStateView
import cancelorder.dialog.RetryView
import com.fensaren.module_common.ui.view.CommonWarnDialog
import com.fensaren.module_common.ui.view.dialog.CancelReasonDialog
import com.fensaren.module_delivery.R
import com.fensaren.module_delivery.order_detail.DeliveryOrderDetailViewModel
import com.fensaren.module_delivery.order_list.DeliveryOrderListViewModel
import com.fensaren.module_delivery.stores_status.view_model.DeliveryAccountViewModel
import delivery.ui.DeliveryFirstLoginDialog
import app.delivery.method.GoFoodRejectOrderListView
import app.delivery.method.GoFoodRejectView
import app.delivery.method.ShopeeRefundView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.fensaren.module_common.ui.view.LoadingOverlay
import printer.ui.PrinterDialog
import topbar.TopBar

@Composable
fun DeliveryOrderDetailLayerView(
    orderListViewModel: DeliveryOrderListViewModel,
    detailViewModel: DeliveryOrderDetailViewModel,
    close:  (()-> Unit)? = null
) {
    TopBar(detailViewModel.getPrintErrorState())

    // The printer dialog stays up until its close callback clears the print tag state; printing
    // alone does not hide it.
    if (detailViewModel.getPrintTagState().value) {
        PrinterDialog(
            getBluetoothConnectList = {
                detailViewModel.getBluetoothConnectList()
            },
            print = {
                detailViewModel.printOrder(true)
            },
            printTag = {
                detailViewModel.printTag()
            },
            close = {
                detailViewModel.getPrintTagState().value = false
            }
        )
    }
    ShopeeRefundView(detailViewModel.getPrintAllowedState(), close)

    EmptyStateView()

    RetryView()
    GoFoodRejectView(close)
    GoFoodRejectOrderListView(close)

    // On save, cancelThirdPartyOrder gets getRefundReason() plus the reason and user id from the
    // dialog. Its trailing lambda reloads the order list, then invokes close if one was given. The
    // state is cleared right after the call returns, not inside that lambda, so the dialog hides
    // whether or not the lambda has run.
    if (detailViewModel.getSelfDeliveryEnabledState().value) {
        CancelReasonDialog(
            save = { cancelReason: String, userId: Int ->
                detailViewModel.cancelThirdPartyOrder(
                    userId = detailViewModel.getRefundReason(),
                    reason = cancelReason,
                    isWaiter = userId,
                ) {
                    orderListViewModel.loadOrders()
                    close?.invoke()
                }
            detailViewModel.getSelfDeliveryEnabledState().value = false
            },
            close = {
                detailViewModel.getSelfDeliveryEnabledState().value = false
            }
        )
    }
}


@Composable
fun DeliveryOrderListLayerView(
    orderListViewModel: DeliveryOrderListViewModel,
    accountViewModel: DeliveryAccountViewModel,
) {

    // May be null; logout and resetLogin are then skipped, but their dialog states are still
    // cleared.
    val lifecycleOwner = LocalViewModelStoreOwner.current
    // Tied to this composition, so a running logout coroutine is cancelled if this layer leaves
    // composition.
    val scope = rememberCoroutineScope()
    DeliveryFirstLoginDialog()
    LoadingOverlay(accountViewModel.getVeltaLiaEnabled())

    // The delete-account warning is driven by the getGoFoodEnabled state. The onCancel of both
    // warnings sets the getVeltaLiaEnabled state to true, the same state the LoadingOverlay above
    // reads.
    CommonWarnDialog(
        dlgisVisible = accountViewModel.getGoFoodEnabled().value,
        onClose = {
            accountViewModel.getGoFoodEnabled().value = false
        },
        dialogTitle = stringResource(R.string.sure_delete_account),
        dialogContent = stringResource(R.string.sure_delete_account_tips),
        onCancel = {
            accountViewModel.getVeltaLiaEnabled().value = true
        },
        onOk = {
            scope.launch {
                // logout runs on the IO dispatcher, and the dialog state is cleared only after
                // logout returns, inside the same block.
                withContext(Dispatchers.IO) {
                    lifecycleOwner?.let {
                        logout(it, accountViewModel.getAccount())
                    }
                    accountViewModel.getGoFoodEnabled().value = false
                }
            }
        },
    )

    CommonWarnDialog(
        dlgisVisible = accountViewModel.getShopeeFoodEnabled().value,
        onClose = {
            accountViewModel.getShopeeFoodEnabled().value = false
        },
        dialogTitle = stringResource(R.string.sure_logout_account),
        dialogContent = stringResource(R.string.sure_logout_account_tips),
        onCancel = {
            accountViewModel.getVeltaLiaEnabled().value = true
        },
        onOk = {
            lifecycleOwner?.let {
                // Unlike logout, resetLogin is called directly in the click callback, not in a
                // coroutine.
                resetLogin(it, accountViewModel.getAccount())
            }
            accountViewModel.getShopeeFoodEnabled().value = false
        },
    )
    MerchantNotEqualDialog(orderListViewModel.getPagingEnabled())
}
