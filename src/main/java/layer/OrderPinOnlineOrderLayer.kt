package layer

import androidx.compose.runtime.Composable
import cancelorder.dialog.EmptyStateView
import cancelorder.dialog.RetryView
import com.fensaren.module_delivery.order_detail.DeliveryOrderDetailViewModel
import com.fensaren.module_delivery.order_detail.DeliveryOrderOperationViewModel
import delivery.orderlist.ui.OrderPinOnlineOrderLayerView

/**
 * The own online order's dialogs layer, under the name the detail screen uses, with the refund's confirm
 * and its "can't be refunded" notice (the footer's refund raises them: DeliveryOrderDetailViewModel.refund).
 */
@Composable
fun orderPinOnlineOrderLayerView(
    orderOperationViewModel: DeliveryOrderOperationViewModel,
    detailViewModel: DeliveryOrderDetailViewModel,
    onClickDetail: (() -> Unit)? = null,
    onSuccess: (() -> Unit)? = null,
) {
    OrderPinOnlineOrderLayerView(orderOperationViewModel, detailViewModel, onDismiss = onClickDetail, onDone = onSuccess)
    RetryView()
    EmptyStateView()
}
