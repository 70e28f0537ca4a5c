package com.fensaren.module_checkout.model

/** The amount keyed for the method itself (see getInputAmount). */
val CheckoutConfirmModel.inputAmount: Long get() = getInputAmount()

/** The amount before tips (see getTotalAmountWithoutTips). */
val CheckoutConfirmModel.totalAmountWithoutTips: Long get() = getTotalAmountWithoutTips()
