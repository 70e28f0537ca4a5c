/*
 * Holds two reusable composable lambdas for a tips list dialog: a divider drawn in the theme's
 * divider color, and a row renderer.
 */
package app.change_schedule.tips

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.material.Divider
import androidx.compose.runtime.Composable
import app.common.theme.AppColors2
import com.fensaren.data.change_schedule.model.ShiftTipsModel

internal object TipsListDialogComposables {
    val dividerLambda: @Composable () -> Unit = {
        Divider(
            color = AppColors2.dividerColor()
        )
    }

    /**
     * Needs a BoxScope receiver but only forwards the index and tip model to TipsListItem.
     */
    val tipItemLambda: @Composable BoxScope.(index: Int, tips: ShiftTipsModel) -> Unit =
        { index: Int, tips: ShiftTipsModel ->
            TipsListItem(index, tips)
        }
}
