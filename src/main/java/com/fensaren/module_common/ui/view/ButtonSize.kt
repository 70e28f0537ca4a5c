package com.fensaren.module_common.ui.view

/** The button sizes of the kit; buttonHeight and buttonTextStyle (ButtonView.kt) give their measures. */
enum class ButtonSize {
    Small,
    Medium,
    Large,
    ExtraLarge
}
