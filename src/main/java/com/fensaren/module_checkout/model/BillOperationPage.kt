package com.fensaren.module_checkout.model

/** What the operation area of the checkout page shows: nothing chosen yet, the bill list, or the checkout of one bill. */
enum class BillOperationPage {
    none,
    bill,
    checkout,
}
