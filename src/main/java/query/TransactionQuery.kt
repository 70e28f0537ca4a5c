package query

import com.fensaren.data.order.repository.OrderRepository

/**
 * The transaction list query (payChannel is the terminal's EDC type of the chosen channel): the filters of the transaction / tips list as the transaction list
 * endpoint takes them (a LinkedHashMap, so the list can update it in place).
 */
fun OrderRepository.buildOrderQuery(
    shopId: String,
    keyword: String?,
    channel: String?,
    paySubChannel: String?,
    server: String?,
    status: String?,
    statusList: List<String>?,
    tipsStatus: String?,
    sort: String? = null,
    startTimestamp: Long,
    endTimestamp: Long,
    payChannel: String? = null,
): Map<String, Any?> = LinkedHashMap<String, Any?>().apply {
    put("shop_id", shopId)
    if (!keyword.isNullOrBlank()) put("keyword", keyword)
    if (!channel.isNullOrBlank()) put("pay_channel", channel)
    if (!paySubChannel.isNullOrBlank()) put("pay_sub_channel", paySubChannel)
    if (!server.isNullOrBlank()) put("user_id", server)
    if (!status.isNullOrBlank()) put("status", status)
    if (!statusList.isNullOrEmpty()) put("status_list", statusList)
    if (!tipsStatus.isNullOrBlank()) put("tips_status", tipsStatus)
    if (!sort.isNullOrBlank()) put("sort", sort)
    if (!payChannel.isNullOrBlank()) put("edc_type", payChannel)
    put("start_time", startTimestamp)
    put("end_time", endTimestamp)
}
