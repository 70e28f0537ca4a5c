package orderlayer

import androidx.compose.runtime.Composable
import com.fensaren.module_delivery.order_detail.DeliveryOrderDetailViewModel
import com.fensaren.module_delivery.order_list.DeliveryOrderListViewModel

/** The platform order's dialogs layer (see delivery.orderlist.ui.DeliveryOrderDetailLayerView). */
@Composable
fun DeliveryOrderDetailLayerView(
    orderListViewModel: DeliveryOrderListViewModel,
    detailViewModel: DeliveryOrderDetailViewModel,
    close: (() -> Unit)? = null,
) = delivery.orderlist.ui.DeliveryOrderDetailLayerView(orderListViewModel, detailViewModel, close)
