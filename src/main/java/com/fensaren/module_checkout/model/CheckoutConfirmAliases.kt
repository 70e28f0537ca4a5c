package com.fensaren.module_checkout.model

/** The amount keyed for the method itself (see getInputAmount). */
val CheckoutConfirmModel.inputAmount: Long get() = getInputAmount()

/** The amount before tips (see getTotalAmountWithoutTips). */
val CheckoutConfirmModel.totalAmountWithoutTips: Long get() = getTotalAmountWithoutTips()

/** The keyed amount including the points part (see getTotalAmount). */
val CheckoutConfirmModel.totalAmount: Long get() = getTotalAmount()
