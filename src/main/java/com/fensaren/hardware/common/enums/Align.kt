package com.fensaren.hardware.common.enums

/** Alignment of a column on a brand printer. */
enum class Align {
    LEFT,
    CENTER,
    RIGHT,
}
