package com.fensaren.orderpin.main.store_manage.fragment

import androidx.compose.runtime.Composable

/**
 * Holds the `@Composable` wrapper (`PaymentTerminalScreen()`) set as the
 * content of the ComposeView in [PaymentTerminalFragment].
 */
object PaymentTerminalComposables {
    @JvmField
    val composable: @Composable () -> Unit = {
        terminal.PaymentTerminalScreen()
    }
}
