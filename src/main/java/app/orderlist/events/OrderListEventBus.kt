/*
 * Exposes one shared, lazily created MutableStateFlow holding the latest order-list event, null
 * until set, writable by any caller.
 */
package app.orderlist.events

import com.fensaren.module_order_list.detail.model.OrderListEventModel
import kotlinx.coroutines.flow.MutableStateFlow

object OrderListEventBus {
    private val eventFlow by lazy { MutableStateFlow<OrderListEventModel?>(null) }

    fun getEvents(): MutableStateFlow<OrderListEventModel?> {
        return eventFlow
    }
}
