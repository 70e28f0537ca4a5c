package com.fensaren.module_checkout.ui.view.screen2

import com.fensaren.data.checkout.model.BillModel

/** The bill's order id, null while the bill order holds no bill yet. */
internal val BillModel?.order_id: String?
    get() = this?.order_id
