package com.fensaren.module_order_list.history.in_store.ui.list

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import app.swiperefresh.d
import app.swiperefresh.h_2
import theme.AppColors2

object GalneVelListLambdas {
    /**
     * Passes the state and trigger distance straight through to d.a; only the fade colour is
     * fixed, taken from the theme's refresh indicator colour.
     */
    val listItemLambda: @Composable (state: h_2, triggerDp: Dp) -> Unit = {
            state, triggerDp ->
        d.a(
            state,
            triggerDp,
            fadeColor = AppColors2.refreshIndicatorColor(),
        )
    }
}
