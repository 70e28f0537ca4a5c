package com.fensaren.module_common.ext

import androidx.compose.ui.Modifier

/*
 * Click modifiers under the names the shift/cash-box views use; both are
 * clickableNoIndication (a click without the ripple).
 */

fun Modifier.noRippleClickable(onClick: () -> Unit): Modifier = clickableNoIndication(onClick = onClick)

fun Modifier.customClickable(onClick: () -> Unit): Modifier = clickableNoIndication(onClick = onClick)
