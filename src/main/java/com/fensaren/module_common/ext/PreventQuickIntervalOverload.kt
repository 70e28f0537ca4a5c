package com.fensaren.module_common.ext

import androidx.compose.ui.Modifier

/** clickableNoIndicationPreventQuick with the debounce window named [interval] (milliseconds). */
fun Modifier.clickableNoIndicationPreventQuick(interval: Long, onClick: () -> Unit): Modifier =
    clickableNoIndicationPreventQuick(intervalMillis = interval, onClick = onClick)
