/*
 * Three constants, NORMAL, WARN and URGENT, holding no other data.
 */
package com.fensaren.module_common.ui.ui_3_0

enum class NewHomeWarnTipsViewType {
    NORMAL,
    WARN,
    URGENT
}
