package onlinepay

import com.fensaren.data.online_pay.repository.OnlinePayRepository

/**
 * Query of the online pay record list: the shops [shopIds] (comma separated), the pay type
 * ([payType], e.g. "staticCode") and, when given, the record [id] to start from. Only non-null
 * values are put, so the map can go to the request as it is.
 */
fun OnlinePayRepository.buildQueryParams(
    shopIds: List<String>,
    payType: String,
    id: Long? = null,
): MutableMap<String, Any?> {
    val params = mutableMapOf<String, Any?>(
        "shop_ids" to shopIds.joinToString(","),
        "pay_type" to payType,
    )
    if (id != null) params["id"] = id
    return params
}
