/*
 * Builds the overlay layer of an order screen in Compose: a PIN check before cancelling an order,
 * an order-detail popup, print and checkout dialogs, and delivery-method and courier-cancel
 * prompts. OrderPinOnlineOrderLayerView composes every overlay on each pass, and each one shows
 * only while its MutableState flag in one of the two view models is true, so opening or closing a
 * dialog means flipping that flag. The PIN dialog and the detail dialog share
 * DeliveryOrderOperationViewModel: isPinRequired shows the PIN dialog, isLoading shows the detail
 * dialog, and the entered digits stay in pinCodes until a check succeeds, fails or the dialog is
 * dismissed. Delivery choices go to the operation view model, with onDone as the success callback.
 */
package delivery.orderlist.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.module_common.ext.clickableNoIndication
import com.fensaren.module_common.ui.view.dialog.CommonDialog
import com.fensaren.module_delivery.order_detail.DeliveryOrderDetailViewModel
import com.fensaren.module_delivery.order_detail.DeliveryOrderOperationViewModel
import com.fensaren.module_delivery.R
import theme.AppColors
import theme.AppTypography
import app.common.util.MoneyFormatter
import app.delivery2.DeliveryActions
import app.delivery.method.CancelDeliveryView
import app.delivery.method.SelectDeliveryMethod
import cancelorder.CancelOrderDialogView
import permission.PermissionDetailDialog
import permission.PermissionPinCodeDialog
import topbar.TopBar
import printer.PrinterPinCodeDialog

/**
 * Shows the loaded order's meal number, total and order_by under a three-column header while
 * isShow is true, and renders each missing value as an empty cell. Closing the dialog writes false
 * to isLoading rather than to isShow, which lines up only because the layer view passes isLoading
 * as isShow.
 */
@Composable
fun CheckCancelOrderDetailDialog(isShow: MutableState<Boolean>, orderOperationViewModel: DeliveryOrderOperationViewModel){
    if(isShow.value){
        // viewModel() returns the detail view model held by the current ViewModelStoreOwner, so
        // the values come from that instance and not from a parameter.
        val model: DeliveryOrderDetailViewModel = viewModel()
        PermissionDetailDialog(
            content = {
                Row(modifier = Modifier
                    .background(
                        AppColors.cardBackground(),
                        RoundedCornerShape(4.dp)
                    )
                    .height(42.dp)
                    .fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    // The header row and the value row both give each of the three cells weight 1f
                    // and the same start padding, so each value sits under its label.
                    Text(
                        modifier = Modifier.padding(start = 16.dp).weight(1f),
                        text = stringResource(id = R.string.table_meal_number),
                        style = AppTypography.body().copy(color = AppColors.tableText())
                    )
                    Text(
                        modifier = Modifier.padding(start = 16.dp).weight(1f),
                        text = stringResource(id = R.string.permission_amount),
                        style = AppTypography.body().copy(color = AppColors.tableText())
                    )
                    Text(
                        modifier = Modifier.padding(start = 16.dp).weight(1f),
                        text = stringResource(id = R.string.primission_order_by),
                        style = AppTypography.body().copy(color = AppColors.tableText())
                    )
                }
                Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
                    Text(
                        modifier = Modifier.padding(start = 16.dp).weight(1f),
                        text = model.orderDetailState.value?.mealNumber ?: "",
                        style = AppTypography.body().copy(color = AppColors.tableText())
                    )
                    Text(
                        modifier = Modifier.padding(start = 16.dp).weight(1f),
                        text = if (model.orderDetailState.value?.fare?.totalPrice != null) MoneyFormatter.formatMoney(model.orderDetailState.value?.fare?.totalPrice!!) else "",
                        style = AppTypography.body().copy(color = AppColors.tableText())
                    )
                    Text(
                        modifier = Modifier.padding(start = 16.dp).weight(1f),
                        text = model.orderDetailState.value?.order_by ?: "",
                        style = AppTypography.body().copy(color = AppColors.tableText())
                    )
                }
            },
            onDismiss = { orderOperationViewModel.isLoading.value = false }
        )
    }
}

/**
 * Asks for a PIN before a cancel goes ahead and shows the order total and the cancel reason above
 * the keypad while isShow is true. Digits are kept in orderOperationViewModel.pinCodes, and
 * confirm sends them joined as one string (digits 1, 2, 3, 4 become "1234") with the permission
 * type and order id already stored in the view model. The caller's onDismiss runs only after a
 * successful check, not when the user closes the dialog.
 */
@Composable
fun CheckCancelPermissionDialog(isShow: MutableState<Boolean>,
                                orderOperationViewModel: DeliveryOrderOperationViewModel,
onDismiss: (() -> Unit)? = null,){
    if(isShow.value){
        val model: DeliveryOrderDetailViewModel = viewModel()
        PermissionPinCodeDialog(
            pinCodes = orderOperationViewModel.pinCodes,
            content = {
                Column(modifier = Modifier
                    .fillMaxWidth()
                    .background(
                        AppColors.cardBackground(),
                        RoundedCornerShape(4.dp)
                    )
                    .padding(12.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.Top
                    ) {
                        Text(
                            stringResource(id = R.string.primission_cancel_order),
                            style = AppTypography.body().copy(color = AppColors.primaryText())
                        )
                        // Tapping the amount opens the order detail dialog
                        Text(
                            if (model.orderDetailState.value?.fare?.totalPrice != null) MoneyFormatter.formatMoney(
                                model.orderDetailState.value?.fare?.totalPrice!!
                            ) else "",
                            modifier = Modifier.clickableNoIndication {
                                // isPinRequired is left unchanged, so the PIN dialog stays shown
                                // while the detail dialog is open, and the detail dialog's own
                                // dismiss sets this flag back to false.
                                orderOperationViewModel.isLoading.value = true
                            },
                            style = AppTypography.body().copy(color = AppColors.highlightText())
                        )
                    }
                    Row(
                        modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.Top
                    ) {
                        Text(
                            stringResource(id = R.string.permission_reason),
                            style = AppTypography.body().copy(color = AppColors.primaryText())
                        )
                        Text(
                            if(model.statusTextState.value.isEmpty()) "-"
                            else model.statusTextState.value.toString(),
                            style = AppTypography.body().copy(color = AppColors.primaryText()),
                            textAlign = TextAlign.Right
                        )
                    }
                }
            },
            onInput = { orderOperationViewModel.inputPin(it) },
            onConfirm = {
                orderOperationViewModel.checkPermission(
                    orderOperationViewModel.permissionType,
                    orderOperationViewModel.permissionOrderId,
                    orderOperationViewModel.pinCodes.joinToString(""),
                    {
                        // On success the PIN is cleared before the dialog is hidden, so the next
                        // opening starts with no digits. The caller's onDismiss runs last.
                        orderOperationViewModel.clearPin()
                        orderOperationViewModel.isPinRequired.value = false
                        onDismiss?.invoke()
                    },
                    {
                        // On failure only the digits are cleared, and isPinRequired stays true so
                        // the user can try again.
                        orderOperationViewModel.clearPin()
                    }
                )
            },
            onDelete = { orderOperationViewModel.deletePin() },
            onDismiss = {
                orderOperationViewModel.clearPin()
                orderOperationViewModel.isPinRequired.value = false
            }
        )
    }
}

/**
 * Composes all overlays of the order screen, and each overlay decides from its own state whether
 * to show. onDismiss is passed to the cancel dialog's submit and to the PIN dialog's success path,
 * and onDone is the success callback for both delivery actions.
 */
@Composable
fun OrderPinOnlineOrderLayerView(
    orderOperationViewModel: DeliveryOrderOperationViewModel,
    detailViewModel: DeliveryOrderDetailViewModel,
    onDismiss: (() -> Unit)? = null,
    onDone: (() -> Unit)? = null
){

    TopBar(

        isShow = detailViewModel.printErrorState
    )

    CommonDialog ( isShow = orderOperationViewModel.isCheckoutRequired )

    // Compared with == true because printTagState may hold null, which keeps the dialog hidden.
    if (detailViewModel.printTagState.value == true){

        // Confirm prints the order with true and print prints the tag. Cancel only hides the
        // dialog, and dismiss clears the loaded order detail.
        PrinterPinCodeDialog(
            onDismiss = { detailViewModel.clearOrderDetail() },
            onConfirm = { detailViewModel.printOrder(true) },
            onPrint = { detailViewModel.printTag() },
            onCancel = { detailViewModel.printTagState.value = false })
    }

    CancelOrderDialogView(
        onSubmit = onDismiss)

    CheckCancelPermissionDialog(
        orderOperationViewModel.isPinRequired,
        orderOperationViewModel,
        onDismiss
    )

    // isLoading doubles as this dialog's visibility flag.
    CheckCancelOrderDetailDialog(orderOperationViewModel.isLoading, orderOperationViewModel)

    // A null state counts as false, so the chooser shows only when the flag is explicitly true.
    val invoiceSupported = detailViewModel.invoiceSupportedState.value ?: false
    if (invoiceSupported){
        // Selecting resets the flag first, so the chooser closes even when no order detail is
        // loaded, and in that case no action is sent.
        SelectDeliveryMethod (
            onSelected = { isDelivery ->
                detailViewModel.invoiceSupportedState.value = false
                detailViewModel.orderDetailState.value?.let { order ->
                    val action = if (isDelivery) DeliveryActions.delivery else DeliveryActions.notifyCourier
                    // A true selection picks DeliveryActions.delivery and a false one picks
                    // notifyCourier. onDone runs only through the view model's success path.
                    orderOperationViewModel.handleOrderAction(
                        action = action,
                        order = order,
                        onSuccess = onDone
                    )
                }
            },
            onDismiss = { 
                detailViewModel.invoiceSupportedState.value = false
            }
        )
    }

    // The same null-as-false rule applies, so the courier-cancel prompt shows only when this flag
    // is true.
    val uberDeliveryEnabled = detailViewModel.uberDeliveryEnabledState.value ?: false
    if (uberDeliveryEnabled){
        // Confirm hides the prompt first, then submits cancelNotifyCourier for the current order
        // id, and sends an empty id when no order detail is loaded. Dismiss only hides the prompt.
        CancelDeliveryView (
            onConfirm = {
                detailViewModel.uberDeliveryEnabledState.value = false
                val orderId = detailViewModel.orderDetailState.value?.orderId ?: ""
                orderOperationViewModel.submitOrderPinDeliveryOrderAction(
                    action = DeliveryActions.cancelNotifyCourier,
                    orderId = orderId,
                    onSuccess = onDone
                )
            },
            onDismiss = {
                detailViewModel.uberDeliveryEnabledState.value = false
            })
    }
}
