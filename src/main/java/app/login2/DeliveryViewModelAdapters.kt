package app.login2

import com.fensaren.module_delivery.order_detail.DeliveryOrderDetailViewModel
import com.fensaren.module_delivery.order_list.DeliveryOrderListViewModel

/** The order detail on show (DeliveryOrderDetailViewModel.orderDetail). */
internal val DeliveryOrderDetailViewModel.orderDetailState
    get() = orderDetail

/** The order list's paged items (DeliveryOrderListViewModel.pagingItems). */
internal val DeliveryOrderListViewModel.lazyPagingItems
    get() = pagingItems
