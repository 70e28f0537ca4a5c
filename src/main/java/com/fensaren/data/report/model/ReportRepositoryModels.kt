package com.fensaren.data.report.model

/** The shop's orders report for a period: how many orders and what they came to (minor units). */
data class ShopOrderDetailReportModel(
    val order_count: Int? = null,
    val total_amount: Long? = null,
)

/** Whether the shop's reports are pushed to its owners, and when. */
data class ReportPushConfigModel(
    val is_enabled: Boolean? = null,
    val push_time: String? = null,
)
