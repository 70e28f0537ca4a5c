/*
 * Shows whether a terminal payment is settled as a small rounded badge; the settled flag picks
 * both the label and the background colour.
 */
package settlement

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.fensaren.module_order_list.R
import theme.AppColors
import theme.AppShapes

/** Whether a terminal payment is settled, as a small coloured badge. */
@Composable
fun SettledBadge(isSettled: Boolean) {
    // Clip comes first so the background is cut to the small shape; padding comes last so it sits
    // inside the coloured area.
    Text(
        text = stringResource(if (isSettled) R.string.pax_settled else R.string.pax_unsettled),
        modifier = Modifier
            .clip(AppShapes.small())
            .background(if (isSettled) AppColors.success() else AppColors.warning())
            .padding(horizontal = 8.dp, vertical = 2.dp),
        color = AppColors.textPrimary(),
        fontSize = 12.sp,
    )
}
