/*
 * Shows a dialog asking the user to choose between two delivery options and reports the choice as
 * a Boolean. Visibility is fixed to true, so the dialog only goes away when the caller stops
 * composing this function.
 */
package app.delivery.method

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.ui.button.CommonButton
import theme.AppColors
import theme.AppShapes
import theme.AppTypography
import com.fensaren.module_common.ui.view.NewButtonArrangement
import com.fensaren.module_common.ui.view.NewCommonDialog
import com.fensaren.module_delivery.R

/**
 * Dismissing the dialog and pressing its close control both call the same callback, so the caller
 * cannot tell them apart.
 */
@Composable
fun SelectDeliveryMethod(
    onSelectDeliveryMethod: (isMerchantDelivery: Boolean) -> Unit,
    onDismissRequest: () -> Unit,
) = NewCommonDialog(
    visible = true,
    title = stringResource(R.string.select_delivery_method),
    buttonsArrangement = NewButtonArrangement.None,
    isDismissible = true,
    onDismissRequest = { onDismissRequest() },
    onClose = { onDismissRequest() }
) {
    Row(
        modifier = Modifier,
        horizontalArrangement = Arrangement.spacedBy(20.dp),
        verticalAlignment = Alignment.Top
    ) {
        // Each button has weight 1f, so the two split equally whatever width remains after the
        // 20.dp gap.
        CommonButton(
            backgroundColor = AppColors.primary(),
            modifier = Modifier
                .weight(1f)
                .height(200.dp)
                .clip(AppShapes.medium()),
            text = stringResource(R.string.merchant_delivery),
            textStyle = AppTypography.button().copy(color = AppColors.onPrimary())
        ) {
            // Passing true selects merchant delivery.
            onSelectDeliveryMethod(true)
        }
        CommonButton(
            backgroundColor = AppColors.primary(),
            modifier = Modifier
                .weight(1f)
                .height(200.dp)
                .clip(AppShapes.medium()),
            text = stringResource(R.string.uber_eats_delivery),
            textStyle = AppTypography.button().copy(color = AppColors.onPrimary())
        ) {
            // Passing false selects the option named by the second button's label.
            onSelectDeliveryMethod(false)
        }
    }
}
