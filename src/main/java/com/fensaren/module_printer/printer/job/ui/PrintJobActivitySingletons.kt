/*
 * Holds the print jobs screen as stored composable lambdas, one bare and one wrapped in
 * MaterialTheme.
 */
package com.fensaren.module_printer.printer.job.ui

import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable

object PrintJobActivitySingletons {
    val screenContent: @Composable () -> Unit = {
        PrintJobsScreen()
    }
    val themedScreenContent: @Composable () -> Unit = {
        MaterialTheme(
            content = screenContent
        )
    }
}
