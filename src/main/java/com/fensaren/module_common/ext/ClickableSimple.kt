package com.fensaren.module_common.ext

import androidx.compose.ui.Modifier

/**
 * Another name for a click without ripple or press indication (clickableNoIndication):
 * `Modifier.clickableSimple { … }`, optionally switched off with enabled = false.
 */
fun Modifier.clickableSimple(enabled: Boolean = true, onClick: () -> Unit): Modifier =
    clickableNoIndication(enabled = enabled, onClickLabel = null, onClick = onClick)
