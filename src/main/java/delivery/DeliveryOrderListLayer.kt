package delivery

import androidx.compose.runtime.Composable
import com.fensaren.module_delivery.order_list.DeliveryOrderListViewModel
import com.fensaren.module_delivery.stores_status.view_model.DeliveryAccountViewModel

/** The delivery order list layer (delivery.orderlist.ui) under the package the home page imports. */
@Composable
fun DeliveryOrderListLayerView(
    orderListViewModel: DeliveryOrderListViewModel,
    accountViewModel: DeliveryAccountViewModel,
) = delivery.orderlist.ui.DeliveryOrderListLayerView(orderListViewModel, accountViewModel)
