package order.history.drawer

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import app.instore.footer.GalneVelDetailDrawerFooter
import app.navigation.bar.HomeNavigationHelper
import com.fensaren.data.order.model.detail_v2.OrderDetailBillModel
import com.fensaren.data.order.model.detail_v4.OrderDetailV4
import com.fensaren.module_order_list.detail.ui.view.dialogView.tips_enter.TipsEnterDialog
import com.fensaren.module_order_list.detail.ui.view.drawerView.BillDetailDrawer
import com.fensaren.module_order_list.detail.view_model.OrderDetailViewModel

/*
 * Names the in-store order history drawer calls, pointed at the history screens' views and state.
 */

/** The shop takes orders at tables (table mode). */
val OrderDetailViewModel.confirmEnabled2: MutableState<Boolean>
    get() = mutableStateOf(HomeNavigationHelper.featureHFlow.value == true)

/** The shop asks for the number of diners. */
val OrderDetailViewModel.requiresGuestCountState: MutableState<Boolean> get() = getRequiresGuestCountState()

/** The drawer's head for an order whose type may be missing. */
@Composable
fun GalneVelDetailDrawerHeader(
    orderType: String?,
    diners: Int?,
    isTableOrder: Boolean = false,
    isBarTabOrder: Boolean = false,
    isGiftCardOrder: Boolean = false,
    createAt: Long? = null,
) = GalneVelDetailDrawerHeader(orderType.orEmpty(), diners, isTableOrder, isBarTabOrder, isGiftCardOrder, createAt)

/** The drawer's actions for the order. */
@Composable
fun GalneVelDetailDrawerFooter(orderDetailV4: OrderDetailV4, unit: Unit = Unit) = GalneVelDetailDrawerFooter(orderDetail = orderDetailV4)

/** The order's bills drawer under the history drawer's argument names. */
@Composable
fun BillDetailDrawer(isVisible: Boolean, orderNumber: String, onDismiss: () -> Unit, orderDetailV4: OrderDetailV4) =
    BillDetailDrawer(visible = isVisible, orderId = orderNumber, onDismissRequest = onDismiss, orderDetailFooterData = orderDetailV4)

/** The tips input for the order's bills ([isShowGiftCard]: a gift card order; its bills take tips the same way). */
@Composable
fun TipsEnterDialog(bills: List<OrderDetailBillModel>, isShowGiftCard: Boolean, onDismiss: () -> Unit) =
    TipsEnterDialog(billList = bills, onDismiss = onDismiss)
