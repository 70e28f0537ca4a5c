package com.fensaren.export_db.entity

/**
 * What a printer prints: the order receipts and the kitchen receipts. Stored as JSON in the
 * printer's print_setting column.
 */
data class PrinterSetting(
    var order_setting_list: List<OrderSetting>? = null,
    var kitchen_setting_list: List<KitchenSetting>? = null,
)

data class OrderSetting(
    var receipt_setting: List<ReceiptSetting>? = null,
    var isPrintOtherDeviceOrder: Boolean = false,
    var isPrintNotMerchantPlaceOrder: Boolean = false,
)

data class KitchenSetting(
    var note_content: String = "",
    var note_show_enable: Boolean = false,
    var print_product_setting: PrintProductScope = PrintProductScope(),
    var receipt_setting: List<ReceiptSetting>? = null,
)

/**
 * One paper type and how many copies of it are printed.
 */
data class ReceiptSetting(
    var paper_type: String = "",
    var count: Int = 0,
)

/**
 * The dishes a kitchen receipt covers: everything, or the listed dishes (spu ids) and categories.
 */
data class PrintProductScope(
    var is_print_all: Boolean = true,
    var spu_scope_values: List<String> = emptyList(),
    var category_scope_values: List<String> = emptyList(),
)
