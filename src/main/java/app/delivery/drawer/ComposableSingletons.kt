/*
 * Holds one shared composable lambda that draws a badge: a row padded 8dp sideways and 2dp
 * vertically on the badge background and shape, holding the localized unpaid status text.
 */
package app.delivery.drawer

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.fensaren.module_delivery.R
import theme.AppColors
import theme.AppShapes
import theme.AppTypography

object ComposableSingletons {
    /**
     * As a property on an object, the same lambda instance is returned on every read; it can only
     * be invoked inside a composition, since stringResource needs one.
     */
    val unpaidStatusLambda: @Composable () -> Unit = {
        Row(
            modifier = Modifier
                .background(
                    color = AppColors.badgeBackground(),
                    shape = AppShapes.badge()
                )
                .padding(
                    horizontal = 8.dp,
                    vertical = 2.dp
                ),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // The text color is set through copy on the badge typography, so the style's other
            // settings are kept and only the color is replaced.
            Text(
                text = stringResource(R.string.order_status_unpaid),
                style = AppTypography.badge().copy(
                    color = AppColors.badgeText()
                )
            )
        }
    }
}
