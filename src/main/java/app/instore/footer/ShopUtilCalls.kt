package app.instore.footer

import app.common.util.ShopUtil
import com.fensaren.module_checkout.view_model.CheckoutReceiptSettings

/** Whether the shop sends email receipts (the checkout's receipt setting). */
internal fun ShopUtil.isEmailReceiptEnabled(): Boolean = CheckoutReceiptSettings.emailReceiptEnabled
