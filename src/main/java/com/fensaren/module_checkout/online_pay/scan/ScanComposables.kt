/*
 * Exposes the scan page as a stored composable lambda for the activity.
 */
package com.fensaren.module_checkout.online_pay.scan

import androidx.compose.runtime.Composable
import checkout.scan.ui.ScanPage

object ScanComposables {
    val contentLambda: @Composable () -> Unit = { ScanPage() }
}
