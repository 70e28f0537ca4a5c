/*
 * Two constants for arranging checkbox buttons, with no properties.
 */
package com.fensaren.module_common.ui.ui_3_0

enum class CheckboxButtonArrangement {
    Vertical,
    Horizontal
}
