package orderdetail

import androidx.compose.runtime.Composable
import app.instore.footer.GalneVelDetailSummaryInfo
import app.instore.footer.OrderDetailBody
import com.fensaren.data.order.model.detail_v4.OrderDetailV4
import com.fensaren.module_order_list.detail.ui.view.drawerView.model.OrderDetailBodyVO

/*
 * The in-store order history drawer's parts under the names the drawer (GalneVelDetailDrawer) uses.
 */

/** The order's summary (number, status, amounts, staff, customer). */
@Composable
fun SummaryInfo(orderDetailV4: OrderDetailV4) = GalneVelDetailSummaryInfo(orderDetailV4)

/** The order's dishes and details; [onBillDetail] opens its bills, [onTipsEnter] the tips input. */
@Composable
fun OrderDetailBodyVO.orderDetailBody(onBillDetail: () -> Unit, onTipsEnter: () -> Unit) =
    OrderDetailBody(this, onBillDetail, onTipsEnter)
