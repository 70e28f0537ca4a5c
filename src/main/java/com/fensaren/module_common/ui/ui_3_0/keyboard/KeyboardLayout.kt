/*
 * Just two constants with no properties or methods to choose from.
 */
package com.fensaren.module_common.ui.ui_3_0.keyboard

//键盘布局，横向和竖向
enum class KeyboardLayout {
    VERTICAL, HORIZONTAL
}
