package app.login2

import com.fensaren.module_delivery.order_list.DeliveryOrderListViewModel

/** The order list's paged items (DeliveryOrderListViewModel.pagingItems). */
internal val DeliveryOrderListViewModel.lazyPagingItems
    get() = pagingItems
