package com.fensaren.module_common.ui.ui_3_0

/** The shade laid over a disabled button: black over light buttons, white over dark ones. */
enum class ButtonEnableStyle {
    Black,
    White
}
