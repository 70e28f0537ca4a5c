package model

import print.template.PrintLine

/**
 * A print job as stored with its print_work_list row (models, JSON) so that it can be printed again
 * without asking the backend: its lines, the printer it was for and what it printed. orderNumber is
 * the job's id (the print task id, "_n" added per copy when it is printed again), mealNumber the
 * order's meal / pick-up number.
 *
 * The retry paths read the job under two other sets of names (order.OrderInfo in the print status
 * view model, orderprint.OrderInfo in the printer status service); those are the getters below.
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
    val mealNumber: String? = null,
) {
    /** The short description kept in the row's orderInfo column. */
    fun toOrderInfo(): String = listOfNotNull(receiptType, mealNumber ?: orderId).joinToString(" ")

    // ---- order.OrderInfo names (print status view model) ----
    val printItems: List<PrintLine>? get() = lines
    val trdShopId: String? get() = printerType
    val buyId: String? get() = printerBrand
    val printTitle: String? get() = receiptType
    val printContent: String? get() = mealNumber
    val printType: String? get() = receiptType
    val addPrintOrderId: String? get() = orderNumber
    val userId: String? get() = null
    val barHeight: Int? get() = printWidth

    // ---- orderprint.OrderInfo names (printer status service) ----
    val printCount: Int? get() = copies
    val printOptions: List<PrintLine>? get() = lines
    val paperSizeCommand: String? get() = printerType
    val printerTitle: String? get() = printerBrand
    val serialNumber: String? get() = printSn
    val type: String? get() = receiptType
    val orderTotal: Int? get() = printWidth
    val payStatus: String? get() = mealNumber
    val orderCurrency: String? get() = null
    val productVersion: String? get() = dpi
    val isThermal: Boolean get() = true

    // ---- printing.OrderInfo names (print jobs view model) ----
    val paperWidth: Int? get() = printWidth
    val printerName: String? get() = printerBrand
    val tableNo: String? get() = printerType
    val orderStatus: String? get() = null
    val language: String? get() = null
    val sequence: String? get() = orderNumber
    val extraInfo: String? get() = printSn
    val printTemplate: String? get() = receiptType
}
