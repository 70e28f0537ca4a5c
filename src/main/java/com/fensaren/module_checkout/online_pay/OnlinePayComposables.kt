/*
 * Exposes the online pay page as a stored composable lambda and as a top-level composable that
 * invokes it.
 */
package com.fensaren.module_checkout.online_pay

import androidx.compose.runtime.Composable
import checkout.onlinepay.ui.OnlinePayPage

object OnlinePayComposables {
    val contentLambda: @Composable () -> Unit = { OnlinePayPage() }
}

/** The online pay page (OnlinePayComposables.contentLambda). */
@Composable
fun OnlinePayComposables() = OnlinePayComposables.contentLambda()
