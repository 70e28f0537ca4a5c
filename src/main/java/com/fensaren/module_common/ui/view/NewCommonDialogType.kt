package com.fensaren.module_common.ui.view

/**
 * Three dialog kinds are defined here: Success, Warn and Error.
 */
enum class NewCommonDialogType {
    Success,
    Warn,
    Error
}
