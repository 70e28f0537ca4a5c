/*
 * Holds two identical pull-to-refresh indicator lambdas, each drawing the swipe-refresh indicator
 * tinted with AppColors2.primaryColor.
 */
package com.fensaren.module_order.orderDetail.ui.view

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp

import com.google.accompanist.swiperefresh.SwipeRefreshIndicator
import com.google.accompanist.swiperefresh.SwipeRefreshState

import theme.AppColors2

/** Pull-to-refresh indicators used by the order detail content. */
internal object OrderDetailContentComposableSingletons {

    /**
     * Stored as a property of an object, so every read returns the same lambda instance.
     */
    val lambda1: @Composable (SwipeRefreshState, Dp) -> Unit = { state, refreshTrigger ->
        SwipeRefreshIndicator(state, refreshTrigger, contentColor = AppColors2.primaryColor)
    }

    val lambda2: @Composable (SwipeRefreshState, Dp) -> Unit = { state, refreshTrigger ->
        SwipeRefreshIndicator(state, refreshTrigger, contentColor = AppColors2.primaryColor)
    }
}
