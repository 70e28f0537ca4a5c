package com.fensaren.module_checkout.view_model

/** How the checkout page was opened: for a whole order, or for the seats of a seat order. */
enum class CheckoutPageType {
    NORMAL,
    SEAT_ORDER,
}
