package com.fensaren.data.shop.model

/**
 * The shop's e-invoice setting: the invoicing platform (e.g. "green_invoice") and what it is used
 * for.
 */
data class EInvoiceSettingModel(
    val platform: String? = null,
    val invoicing_configuration: InvoicingConfigurationModel? = null,
)

data class InvoicingConfigurationModel(
    val enable: Boolean? = null,
    val support_invoicing_for_delivery_platform_order: Boolean? = null,
    /** "true" when customers may ask for the invoice by scanning a QR code. */
    val qr_code_invoicing: String? = null,
)

/** Whether the invoicing platform is set up: a platform is chosen and invoicing is switched on. */
fun EInvoiceSettingModel.isSetupInvoicingInfoConfiguration(): Boolean =
    !platform.isNullOrEmpty() && invoicing_configuration?.enable == true

@JvmName("isSetupInvoicingInfoConfigurationOf")
fun isSetupInvoicingInfoConfiguration(model: EInvoiceSettingModel): Boolean = model.isSetupInvoicingInfoConfiguration()

/** Israeli invoices go through Green Invoice. */
fun EInvoiceSettingModel.isIsraelInvoice(): Boolean = platform == "green_invoice"
