package com.fensaren.module_checkout.view_model

/** What the customer display's success page shows: the amount paid and the change given. */
data class BillSuccessInfo(
    val paidAmount: Long = 0L,
    val changeAmount: Long = 0L,
)

/** Whether a gift card with a balance pays the bill (the display then asks to swipe it). */
fun hasGiftCardBalance(viewModel: BillViewModel): Boolean = viewModel.hasGiftCardBalance()
