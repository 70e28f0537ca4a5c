package com.fensaren.module_common.ext

import androidx.compose.ui.Modifier

/** A tap without ripple that runs [onClick] (the bill page's name for clickableNoIndication). */
fun Modifier.clickableWithLambda(onClick: () -> Unit): Modifier = clickableNoIndication(onClick = onClick)

/** A tap with the default press effect (clickWithEffect with its defaults). */
fun Modifier.clickWithSimpleEffect(onClick: () -> Unit): Modifier = clickWithEffect(onClick = onClick)
