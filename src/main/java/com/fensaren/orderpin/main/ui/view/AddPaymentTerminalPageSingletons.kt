/*
 * Holds four shared composable lambdas whose bodies are empty, so each one renders nothing when
 * invoked.
 */
package com.fensaren.orderpin.main.ui.view

import androidx.compose.runtime.Composable

object AddPaymentTerminalPageSingletons {

    val lambda1: @Composable (() -> Unit) = {
    }

    val lambda2: @Composable (() -> Unit) = {
    }

    val lambda3: @Composable (() -> Unit) = {
    }

    val lambda4: @Composable (() -> Unit) = {
    }
}
