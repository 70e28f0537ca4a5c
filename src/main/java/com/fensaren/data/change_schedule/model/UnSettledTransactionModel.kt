package com.fensaren.data.change_schedule.model

/** Card transactions of the current settlement, by terminal. */
data class UnSettledTransactionListModel(
    val items: List<UnSettledTransactionModel>? = null,
    val deviceItems: List<DeviceTransaction>? = null,
    val paying_order_count: Int? = null,
    val all_transaction_count: Int? = null,
    val all_transaction_amount: Long? = null,
    val bill_trade_list: List<BillTradeInfo>? = null,
)

/** One bill paid through the terminals (Sunbay list). */
data class BillTradeInfo(
    val bill_no: String = "",
    val table_num: String? = null,
    val amount: Long = 0,
    val tips: Long = 0,
    val checkout_time: Long = 0,
)

/** One card transaction that is (or was) waiting for the terminal batch. */
data class UnSettledTransactionModel(
    val id: String? = null,
    val table_num: String? = null,
    val pick_up_code: String? = null,
    val auth_code: String? = null,
    val payment_no: String? = null,
    val external_channel: String? = null,
    val device_id: String? = null,
    val device_name: String? = null,
    val status: String? = null,
    val capture_status: String? = null,
    val is_settled: Boolean? = null,
    val amount: Long? = null,
    val tips: UnSettledTips? = null,
    val checkout_time: Long? = null,
    val error_message: String? = null,
)

data class UnSettledTips(
    val amount: Long? = null,
    val payment_method: String? = null,
)

/** The settlement error of the transaction, or "" when it has none. */
fun UnSettledTransactionModel.getErrorInfo(): String = error_message.orEmpty()

@JvmName("getErrorInfoOf")
fun getErrorInfo(item: UnSettledTransactionModel): String = item.getErrorInfo()

/** "name(id)" of the terminal that took the transaction, or whichever of the two is known. */
fun UnSettledTransactionModel.getHistoryDeviceName(): String = when {
    !device_name.isNullOrEmpty() && !device_id.isNullOrEmpty() -> "$device_name($device_id)"
    !device_name.isNullOrEmpty() -> device_name
    !device_id.isNullOrEmpty() -> device_id
    else -> "-"
}

/** An authorization that is not captured yet. */
private fun UnSettledTransactionModel.isUncapturedAuth(): Boolean =
    !capture_status.isNullOrBlank() && !capture_status.equals("captured", ignoreCase = true)

/**
 * Uncaptured authorizations without an auth code cannot be captured by the batch; the terminal's
 * own (older) batch flow has to settle them.
 */
fun List<UnSettledTransactionModel>.hasUnSupportAuthTransaction(): Boolean =
    any { it.isUncapturedAuth() && it.auth_code.isNullOrBlank() }

@JvmName("hasUnSupportAuthTransactionOf")
fun hasUnSupportAuthTransaction(items: List<UnSettledTransactionModel>): Boolean = items.hasUnSupportAuthTransaction()

/** Uncaptured authorizations that the batch captures (they carry an auth code). */
fun List<UnSettledTransactionModel>.hasSupportedAuthTransaction(): Boolean =
    any { it.isUncapturedAuth() && !it.auth_code.isNullOrBlank() }
