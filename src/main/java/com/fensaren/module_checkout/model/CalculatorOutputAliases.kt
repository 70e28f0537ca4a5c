package com.fensaren.module_checkout.model

import com.fensaren.module_common.calculator.model.CalculatorOutputModel

/** The amount keyed in, with the rounding difference (diffMoney). */
val CalculatorOutputModel.amount: Long
    get() = getAmount()
