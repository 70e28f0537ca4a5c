package com.fensaren.module_checkout

import com.fensaren.module_common.calculator.model.CalculatorOutputModel

/** The keyed amount in minor units. */
val CalculatorOutputModel.amount: Long get() = getAmount()
