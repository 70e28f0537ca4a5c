package com.fensaren.module_common.ui.view

/**
 * Selects whether radio buttons are arranged Vertical or Horizontal.
 */
enum class RadioButtonArrangement {
    Vertical,
    Horizontal
}
