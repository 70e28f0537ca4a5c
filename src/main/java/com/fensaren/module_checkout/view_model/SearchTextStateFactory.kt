/*
 * Factory that returns a fresh Compose state holding empty search text on each call.
 */
package com.fensaren.module_checkout.view_model

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

private object SearchTextStateFactory : () -> MutableState<String> {
    override fun invoke(): MutableState<String> = mutableStateOf("")
}
