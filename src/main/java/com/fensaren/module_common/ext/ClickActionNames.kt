package com.fensaren.module_common.ext

import androidx.compose.ui.Modifier

/** A tap without the pressed indication (clickableNoIndication), as some pages name it. */
fun Modifier.clickAction(onClick: () -> Unit): Modifier = clickableNoIndication(onClick = onClick)

/** Takes the taps on this element, so they don't reach what lies beneath it. */
fun Modifier.withDefaults(): Modifier = clickableNoIndication {}
