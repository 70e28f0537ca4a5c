package com.fensaren.module_common.ui.view

/**
 * Lists six button arrangement options, VerticalTypeI through None.
 */
enum class NewButtonArrangement {
    VerticalTypeI,
    VerticalTypeII,
    Horizontal,
    Single,
    SingleCancel,
    None
}
