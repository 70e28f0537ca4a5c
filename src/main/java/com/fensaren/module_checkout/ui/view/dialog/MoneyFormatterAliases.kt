package com.fensaren.module_checkout.ui.view.dialog

import app.common.util.MoneyFormatter

/** The money factor of the shop's currency as a decimal (100 for two decimals). */
val MoneyFormatter.moneyFactorBigDecimal: java.math.BigDecimal
    get() = moneyFactorBigDecimal()
