package com.fensaren.module_checkout.model

/** The fields of the manual card entry keypad (card-not-present payments); None when no field is active. */
enum class NumericInputValuesIndex(
    /** The most digits the field takes. */
    val maxLength: Int,
) {
    None(0),
    CardNumber(19),
    ExpDate(4),
    CVV(4),
    ZipCode(10),
}
