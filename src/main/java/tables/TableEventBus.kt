package tables

import app.events3.OrderListEvents

/** The table list's refresh events (OrderListEvents.refreshEvents: "event_table_list_refresh" with the table ids). */
object TableEventBus {
    val events get() = OrderListEvents.refreshEvents
}
