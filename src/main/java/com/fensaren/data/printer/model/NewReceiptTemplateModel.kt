package com.fensaren.data.printer.model

/**
 * A receipt layout from the backend (receipts_template/detail): its components, top to bottom.
 * PrinterJobDispatcher fills it with an order's print content.
 */
data class NewReceiptTemplateModel(
    val template_type: String? = null,
    val components: List<NewReceiptTemplateComponent>? = null,
)

/**
 * One component of a receipt layout.
 *
 * type: "text" (value), "columns" (the columns side by side), "divider", "blank", "qrcode"
 * (value as a QR code), "list" (children repeated for each entry of the content list named
 * list_key, e.g. "dishes_items") or "cut".
 * value holds `#{key}` placeholders filled from the print content and `#[label]` tokens for
 * translated labels; a line whose placeholders are all empty is left out.
 * font_size: 1 normal, 2 double; align: "left", "center", "right".
 */
data class NewReceiptTemplateComponent(
    val type: String = "text",
    val value: String = "",
    val align: String = "left",
    val font_size: Int = 1,
    val bold: Boolean = false,
    val columns: List<NewReceiptTemplateComponent>? = null,
    val list_key: String? = null,
    val children: List<NewReceiptTemplateComponent>? = null,
)
