/*
 * Holds one print task. The constructor properties are the columns stored inside
 * PrintWorkListEntity, and the body properties exist only on the parsed object. order_id,
 * order_type, sub_type, print_condition, extend_id and taskId are never null and default to empty
 * text. The other constructor fields default to null.
 */
package com.fensaren.export_db.entity

import androidx.room.Ignore

/**
 * The print task carried by a websocket message (PublishDataModel.customData, parsed by Gson).
 * Embedded in PrintWorkListEntity, one column per field; the @Ignore fields are not stored.
 */
data class CustomData(
    var bar_tab_id: String? = null,
    var event: String? = null,
    var order_id: String = "",
    var service_type: String? = null,
    var order_type: String = "",
    var sub_type: String = "",
    var order_id_type: String? = null,
    var biz_type: String? = null,
    var print_condition: String = "",
    var checkout_id: String? = null,
    var table_id: String? = null,
    var new_order_table_id: String? = null,
    var food_back_id: String? = null,
    var extend_id: String = "",
    var parent_order_id: String? = null,
    var trigger_source: String? = null,
    var operator_id: String? = null,
    var device_type: String? = null,
    var bizId: String? = null,
    var taskId: String = "",
    var receiptType: String? = null,
    var is_label_print: Boolean? = null,
    var retry_count: Int? = null,
    var addPrintWorkTimestamp: Long? = null,
    var tableNumber: String? = null,
    var mealNumber: String? = null,
    var isInternalMessage: Boolean? = null,
) {
    /**
     * The properties from here down are not columns, so any value set on them is gone once the row
     * is read back from the database.
     */
    @Ignore
    var shop_id: String? = null

    @Ignore
    var extend_data: String? = null

    @Ignore
    var notification_tips: String? = null

    @Ignore
    var platform: String? = null

    @Ignore
    var triggerDeviceId: String? = null
}
