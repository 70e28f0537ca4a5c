/*
 * Draws one pay-method tile of the bill's grid. The caller decides selection only through the
 * amount text it passes, and the tile keeps no state of its own: it shows the name, then the
 * optional tag, the amount and the second-amount lines, and passes taps to onClick.
 */
package com.fensaren.module_checkout.ui.view

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.fensaren.module_common.ext.clickableNoIndication
import theme.AppColors
import theme.AppTypography

/**
 * One pay method tile of the bill's grid: [name]; the amount keyed in for it ([amount], "" when
 * the method is not the selected one, which also drops the highlight); an optional [tag] (e.g. the
 * surcharge); an optional second amount ([amountChange], e.g. a gift card balance) with the icon
 * [resId]; a tap runs [onClick].
 */
@Composable
fun PaymentMethodItem(
    name: String,
    amount: String,
    tag: String?,
    amountChange: String?,
    resId: Int?,
    onClick: () -> Unit,
) {
    // Any non-empty text, even "0.00", counts as selected; both the highlight border and the
    // amount line follow this one flag.
    val selected = amount.isNotEmpty()
    val shape = RoundedCornerShape(8.dp)
    // The clickable and border come before padding, so the whole 1.4-ratio tile, padding included,
    // takes taps and gets the outline.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .aspectRatio(1.4f)
            .background(AppColors.surface(), shape)
            .border(2.dp, if (selected) AppColors.switchOn() else Color.Transparent, shape)
            .clickableNoIndication(onClick = onClick)
            .padding(12.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(6.dp, Alignment.CenterVertically),
    ) {
        Text(text = name, color = Color.White, style = AppTypography.title(), textAlign = TextAlign.Center)
        // isNullOrEmpty lets Kotlin smart-cast tag to String below; null and "" both hide the
        // line.
        if (!tag.isNullOrEmpty()) {
            Text(text = tag, color = AppColors.outline(), style = AppTypography.body(), textAlign = TextAlign.Center)
        }
        if (selected) {
            Text(text = amount, color = AppColors.switchOn(), style = AppTypography.title(), textAlign = TextAlign.Center)
        }
        if (!amountChange.isNullOrEmpty()) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                // The icon only appears inside the amountChange check, so a null resId still shows
                // the text alone, but an icon never shows without text.
                if (resId != null) {
                    Image(painter = painterResource(resId), contentDescription = null, modifier = Modifier.size(16.dp))
                }
                Text(text = amountChange, color = AppColors.outline(), style = AppTypography.body())
            }
        }
    }
}
