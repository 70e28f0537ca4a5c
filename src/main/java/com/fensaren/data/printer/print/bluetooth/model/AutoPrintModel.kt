package com.fensaren.data.printer.print.bluetooth.model

/**
 * When label printers print on their own: one condition per receipt kind (print_receipts), each
 * "on" or "off".
 */
data class AutoPrintModel(
    var auto_print_conditions: MutableList<AutoPrintCondition> = mutableListOf(),
)

data class AutoPrintCondition(
    var print_receipts: String = "",
    var status: String = "off",
)

/**
 * The label auto-print conditions a shop starts with, for pay-first and eat-first service.
 */
object DefaultSettingClass {
    val tagPrinterPayFirstDefault: AutoPrintModel
        get() = AutoPrintModel(
            mutableListOf(
                AutoPrintCondition(print_receipts = "new_order_confirm", status = "off"),
                AutoPrintCondition(print_receipts = "checkout", status = "on"),
            )
        )

    val tagPrinterEatFirstDefault: AutoPrintModel
        get() = AutoPrintModel(
            mutableListOf(
                AutoPrintCondition(print_receipts = "new_order_confirm", status = "on"),
                AutoPrintCondition(print_receipts = "checkout", status = "off"),
            )
        )
}
