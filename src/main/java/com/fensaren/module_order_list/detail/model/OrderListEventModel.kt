/*
 * Event payload with a name and optional data. The companion defines names that ask the unpaid and
 * history lists to refresh.
 */
package com.fensaren.module_order_list.detail.model

class OrderListEventModel(
    val event: String? = "",
    val data: Any? = null
) {
    companion object {
        const val event_unpaid_list_refresh = "event_unpaid_list_refresh"
        const val event_history_list_refresh = "event_history_list_refresh"
    }
}
