package com.fensaren.module_common.ui.view

/** The two toast sizes: MEDIUM for short notes, LARGE for results shown with an icon. */
enum class CommonToastSize {
    MEDIUM,
    LARGE
}
