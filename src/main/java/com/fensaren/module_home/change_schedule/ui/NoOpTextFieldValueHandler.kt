/*
 * Drops each text-field value passed to it, serving as a required but empty handler.
 */
package com.fensaren.module_home.change_schedule.ui

import androidx.compose.ui.text.input.TextFieldValue

object NoOpTextFieldValueHandler : (TextFieldValue) -> Unit {
    override fun invoke(value: TextFieldValue) {
        // intentionally ignored
    }
}
