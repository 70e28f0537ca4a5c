package com.fensaren.module_printer.printer.job.ui

import androidx.compose.runtime.Composable

/**
 * The print-failure banner (PrintFailTipsWidget) under the name the order, home and table pages
 * call it by. Written by A05 (a new file; PrintFailTips.kt is A11's).
 */
@Composable
fun PrintFailTips() {
    PrintFailTipsWidget()
}
