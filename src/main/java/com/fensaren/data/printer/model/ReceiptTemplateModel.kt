package com.fensaren.data.printer.model

/**
 * The shop's receipt templates (header and footer text and image per receipt type), as the backend
 * keeps them and the template screen edits them.
 */
data class ReceiptTemplateModel(
    var receipt_template_list: List<ReceiptTemplate>? = null,
)

fun ReceiptTemplateModel.getReceiptByType(receiptType: String): ReceiptTemplate? {
    return receipt_template_list?.firstOrNull { it.receipt_type == receiptType }
}

/**
 * One receipt type's template. divide_receipt_by_dishes ("on"/"off"/"read_only") prints kitchen
 * tickets one dish per ticket.
 */
data class ReceiptTemplate(
    var receipt_type: String = "",
    var header: ReceiptTemplateSection = ReceiptTemplateSection(),
    var footer: ReceiptTemplateSection = ReceiptTemplateSection(),
    var divide_receipt_by_dishes: String? = null,
)

data class ReceiptTemplateSection(
    var status: ReceiptTemplateSectionStatus = ReceiptTemplateSectionStatus(),
    var image_setting: ReceiptTemplateImageSetting? = null,
    var text_setting: ReceiptTemplateTextSetting? = null,
)

/** "on", "off" or "read_only" for each part of a header or footer. */
data class ReceiptTemplateSectionStatus(
    var include_image: String = "off",
    var include_text: String = "off",
)

data class ReceiptTemplateImageSetting(
    var blank_line_above: Int = 0,
    var base_64_image: String = "",
    var split_line_below: Boolean = false,
)

/** alignment: "left", "middle" or "right". */
data class ReceiptTemplateTextSetting(
    var blank_line_above: Int = 0,
    var text: String = "",
    var alignment: String = "left",
    var split_line_below: Boolean = false,
)
