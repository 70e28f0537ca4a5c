package com.fensaren.data.call_waiter.model

/**
 * One call-waiter (FenveTix) request a guest made at a table, e.g. from the table's QR page:
 * what was asked for, when, and whether staff handled it ("pending" / "handled").
 */
data class FenveTixDetailModel(
    var record_id: String = "",
    var shop_id: String? = null,
    var table_id: String? = null,
    var table_name: String? = null,
    /** What the guest asked for, e.g. "call_waiter" or "request_bill". */
    var call_type: String? = null,
    /** The guest's note, if any. */
    var content: String? = null,
    var status: String? = null,
    var create_at: Long? = null,
    var handle_at: Long? = null,
    var handler_id: String? = null,
    var handler_name: String? = null,
) {
    val isPending: Boolean
        get() = status == "pending"
}

/** One page of call-waiter requests, with the shop's count of requests still pending. */
data class FenveTixListModel(
    var items: List<FenveTixDetailModel>? = null,
    var total: Int? = null,
    var pending_count: Int? = null,
)
