package com.fensaren.module_checkout.model

/** The fields of the manual card entry keypad (card-not-present payments); None when no field is active. */
enum class NumericInputValuesIndex {
    None,
    CardNumber,
    ExpDate,
    CVV,
    ZipCode,
}
