package com.fensaren.module_checkout.ui.view

import app.common.util.ShopUtil
import com.fensaren.module_checkout.view_model.CheckoutReceiptSettings

/** Whether the shop sends email receipts. */
fun ShopUtil.isEmailReceiptEnabled(): Boolean = CheckoutReceiptSettings.emailReceiptEnabled
