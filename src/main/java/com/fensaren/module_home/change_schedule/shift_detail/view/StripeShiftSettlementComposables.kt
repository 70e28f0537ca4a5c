/*
 * Holds composable lambdas that are created once for reuse as slot content: one delegates the list
 * content to topView, and the other draws a white close glyph as text.
 */
package com.fensaren.module_home.change_schedule.shift_detail.view

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp

internal object StripeShiftSettlementComposables {
    val listContentLambda: @Composable () -> Unit = {
        topView()
    }

    val stripeCloseGlyphLambda: @Composable () -> Unit = {
        Text("✕", color = Color.White, fontSize = 20.sp)
    }
}
