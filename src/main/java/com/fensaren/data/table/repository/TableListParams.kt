package com.fensaren.data.table.repository

/**
 * The query of the table list (TableRepository's table list request): the shop, whether each
 * table's order amount is wanted, and the optional filters, each sent only when it holds a value
 * (a table number [keyword], one group, one status).
 */
fun buildTableListParams(
    repository: TableRepository,
    shopId: String,
    keyword: String?,
    groupId: String?,
    status: String?,
    needTableOrderAmount: Boolean,
): MutableMap<String, Any> {
    val params = mutableMapOf<String, Any>(
        "shop_id" to shopId,
        "need_table_order_amount" to needTableOrderAmount,
    )
    if (!keyword.isNullOrBlank()) {
        params["table_num"] = keyword
    }
    if (!groupId.isNullOrBlank()) {
        params["group_ids"] = listOf(groupId)
    }
    if (!status.isNullOrBlank()) {
        params["status"] = listOf(status)
    }
    return params
}
