package com.fensaren.module_checkout.special_discount.ui.view

import com.fensaren.data.checkout.model.ShareQuantity

/** The price of this share of a dish at unit [price] (e.g. 1/2 × 1200 = 600.0). */
operator fun ShareQuantity.times(price: Long): Double =
    if (denominator == 0) 0.0 else numerator.toDouble() * price / denominator
