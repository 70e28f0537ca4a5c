package com.fensaren.hardware.common

import com.fensaren.hardware.common.enums.Align

/** Text style of one column on a brand printer. */
data class FontStyle(
    val fontWidth: Int = 0,
    val fontHeight: Int = 0,
    val isBold: Boolean = false,
    val align: Align = Align.LEFT,
)
