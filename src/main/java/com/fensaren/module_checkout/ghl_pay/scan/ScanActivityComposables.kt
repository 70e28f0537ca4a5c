/*
 * Holds a reusable composable lambda that renders a Banner.
 */
package com.fensaren.module_checkout.ghl_pay.scan

import androidx.compose.runtime.Composable
import widget.Banner

object ScanActivityComposables {
    val composableLambda = @Composable {
        Banner()
    }
}
