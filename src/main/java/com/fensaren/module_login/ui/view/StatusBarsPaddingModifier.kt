/*
 * Pads the given modifier's top by the status-bar inset from Accompanist window insets; being
 * composable, it must be called during composition.
 */
package com.fensaren.module_login.ui.view

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.google.accompanist.insets.LocalWindowInsets
import com.google.accompanist.insets.rememberInsetsPaddingValues

internal object StatusBarsPaddingModifier {
    @Composable
    operator fun invoke(composed: Modifier) = composed
        .padding(rememberInsetsPaddingValues(LocalWindowInsets.current.statusBars, applyTop = true))
}
