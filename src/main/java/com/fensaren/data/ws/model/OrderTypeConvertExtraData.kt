package com.fensaren.data.ws.model

/**
 * What an order type conversion (e.g. take-away to a table, table to a bar tab) changed: the
 * source and the target, who did it and when. The reply of the convert call; printed on the
 * conversion slip.
 */
data class OrderTypeConvertExtraData(
    var source_type: String? = null,
    var target_type: String? = null,
    var source_table_num: String? = null,
    var target_table_num: String? = null,
    var source_bar_tab_name: String? = null,
    var target_bar_tab_name: String? = null,
    var target_pick_up_code: String? = null,
    var operator: String? = null,
    var operate_at: Long? = null,
)
