package com.fensaren.module_common.ext

import androidx.compose.ui.Modifier

/**
 * A page's root: it takes the touches that reach it, so they don't fall through to what lies
 * under the page. The table page uses it.
 */
fun Modifier.pageStyle(): Modifier = clickableNoIndication {}
