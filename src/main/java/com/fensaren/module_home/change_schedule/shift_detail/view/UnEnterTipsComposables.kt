package com.fensaren.module_home.change_schedule.shift_detail.view

import androidx.compose.runtime.Composable

internal object UnEnterTipsComposables {
    /**
     * Captures nothing, so every caller reuses this one instance.
     */
    val unEnterTipsLambda: @Composable () -> Unit = {
        UnEnterTipsListView()
    }
}
