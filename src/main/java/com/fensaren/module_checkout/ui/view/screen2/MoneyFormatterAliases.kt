package com.fensaren.module_checkout.ui.view.screen2

import app.common.util.MoneyFormatter

/** The money factor (10^decimal places) as a property. */
val MoneyFormatter.moneyFactorBigDecimal: java.math.BigDecimal
    get() = moneyFactorBigDecimal()

/** The display's waiting-for-payment page key. */
val waitPay: String get() = Screen2PageKeys.waitPay

/** The keyed amount in minor units. */
val com.fensaren.module_common.calculator.model.CalculatorOutputModel.amount: Long get() = getAmount()
