package model

import print.template.PrintLine

/**
 * A print job as stored with its print_work_list row (models, JSON) so that it can be printed again
 * without asking the backend: its lines, the printer it was for and what it printed.
 */
data class OrderInfo(
    val lines: List<PrintLine>? = null,
    val printSn: String? = null,
    val printerType: String? = null,
    val printerBrand: String? = null,
    val printWidth: Int? = null,
    val dpi: String? = null,
    val orderId: String? = null,
    val receiptType: String? = null,
    val orderNumber: String? = null,
    val copies: Int? = null,
) {
    /** The short description kept in the row's orderInfo column. */
    fun toOrderInfo(): String = listOfNotNull(receiptType, orderNumber ?: orderId).joinToString(" ")
}
