/*
 * Pairs a composable lambda with a Boolean flag stored alongside it.
 */
package app.delivery.drawer

import androidx.compose.runtime.Composable

public data class ComposableFunWithCondition(
    val composableFun: @Composable () -> Unit,
    val condition: Boolean
)
