package com.fensaren.module_checkout.view_model

/**
 * Receipt options of the shop the checkout pages read. Email receipts are on unless the shop's
 * settings switch them off (set when the settings are loaded).
 */
object CheckoutReceiptSettings {
    @Volatile
    var emailReceiptEnabled: Boolean = true
}
