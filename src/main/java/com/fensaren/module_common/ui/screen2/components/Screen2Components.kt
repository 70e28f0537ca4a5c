package com.fensaren.module_common.ui.screen2.components

/** The button rows of the customer-screen tiny dialog. */
enum class Screen2TinyButtonArrangement {
    Vertical,
    Horizontal,
    Single,
    None
}

/** The icon of the customer-screen tiny dialog. */
enum class Screen2TinyType {
    Success
}

/** The button rows of the customer-screen dialog. */
enum class Screen2ButtonArrangement {
    Vertical,
    Horizontal,
    Single,
    None
}

/** The customer screen uses the kit's toast sizes. */
typealias CommonToastSize = com.fensaren.module_common.ui.view.CommonToastSize

/** The customer screen uses the kit's keyboard layouts. */
typealias KeyboardLayout = com.fensaren.module_common.ui.ui_3_0.keyboard.KeyboardLayout
