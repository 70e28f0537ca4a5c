/*
 * Holds one composable lambda, created once with the object, that stacks deliveryBanner above
 * FenveTixContentView in nested top-start columns.
 */
package app.ui.singletons

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import com.fensaren.module_home.call_waiter.ui.view.FenveTixContentView

object ComposableSingletons {
    val fenveTixDialogLambda: @Composable () -> Unit = {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            deliveryBanner()
            // The inner column repeats the outer column's arrangement and alignment, so it only
            // groups the content view.
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                FenveTixContentView()
            }
        }
    }
}
