package com.fensaren.module_checkout.ui.view

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.fensaren.module_checkout.R
import com.fensaren.module_common.ext.clickWithEffect
import theme.AppColors
import theme.AppColors2
import theme.AppTypography
import app.common.util.MoneyFormatter

/**
 * 支付方式选择：points支付
 */
@Composable
fun BillPointsPaymentSelectView(
    isSelect: MutableState<Boolean>,
    points: Long,
    onSelect: ((Boolean) -> Unit)
) {
    Row(
        modifier = Modifier
            .padding(vertical = 12.dp)
            .clickWithEffect {
                // Flip the shared state before invoking onSelect, so the callback always receives
                // the new value. Writing to the MutableState also recomposes the icon below.
                isSelect.value = !isSelect.value
                onSelect.invoke(isSelect.value)
            },
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // Checked shows the white icon on a primary rounded square with no tint. Unchecked tints
        // the icon with the text colour over a transparent background.
        Image(
            painter = painterResource(
                id = if (isSelect.value) R.drawable.ic_common_white_select else R.drawable.ic_device_default_unchecked
            ),
            contentDescription = null,
            modifier = Modifier
                .background(
                    if (isSelect.value) AppColors2.primary else Color.Transparent,
                    shape = RoundedCornerShape(4.dp)
                )
                .size(24.dp),
            contentScale = ContentScale.FillBounds,
            colorFilter = if (isSelect.value) null else ColorFilter.tint(AppColors.text)
        )
        // weight(1f) gives the label all remaining row width after the 24dp icon and 8dp gap.
        Text(
            text = stringResource(R.string.point_pay_with_point) + " (${MoneyFormatter.formatMoney(points)})",
            modifier = Modifier.weight(1f),
            style = AppTypography.body.copy(color = AppColors.text)
        )
    }
}
