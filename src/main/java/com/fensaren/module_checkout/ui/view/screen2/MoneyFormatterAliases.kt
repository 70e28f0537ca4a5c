package com.fensaren.module_checkout.ui.view.screen2

import app.common.util.MoneyFormatter

/** The sign of the shop's currency (its symbol), as the tip screens name it. */
val MoneyFormatter.currencySign: String
    get() = currencySymbol
