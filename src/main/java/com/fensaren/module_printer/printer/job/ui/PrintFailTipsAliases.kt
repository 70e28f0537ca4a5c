package com.fensaren.module_printer.printer.job.ui

import androidx.compose.runtime.Composable

/**
 * The print-failure banner (PrintFailTipsWidget) under the name the order, home and table pages
 * call it by.
 */
@Composable
fun PrintFailTips() {
    PrintFailTipsWidget()
}
