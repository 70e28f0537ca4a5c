package com.fensaren.data.ws.model

/**
 * customData of an "OrderPin:Order:Update" push with customDataType 100014: an order's type was
 * converted; extra says from what to what, by whom and when (printed on the conversion slip).
 */
data class OrderTypeConvertData(
    var extra: OrderTypeConvertExtraData? = null,
)
