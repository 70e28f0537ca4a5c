/*
 * Draws the full-screen prompt for presenting or swiping a gift card: a title, an optional
 * amount-due block and an illustration, stacked and centered on white. Callers can swap the title
 * and image resources, and the defaults give the plain gift-card prompt. All dimensions pass
 * through getScaleValue.
 */
package com.fensaren.module_crm.gift_card.view

import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.fensaren.hardware.screen2.getScaleValue
import com.fensaren.module_crm.R
import theme.AppColors
import app.common.util.MoneyFormatter

@Composable
fun Screen2GiftCardSwipeCard(
    titleRes: Int = R.string.gift_card_present_gift_card,
    amount: Long = 0L,
    imageRes: Int = R.drawable.ic_pay_gift_card,
) {
    Column(
        modifier = Modifier.fillMaxSize().background(Color.White),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // This Spacer has no size set, so it adds no gap above the title.
        Spacer(modifier = Modifier)
        Text(
            text = stringResource(titleRes),
            color = AppColors.primaryTextColor(),
            fontSize = getScaleValue(32).sp,
            fontWeight = FontWeight.W600,
            textAlign = TextAlign.Center,
        )
        // The amount-due label and figure appear only for a positive amount. With the default 0L,
        // or any negative value, the title is followed directly by the single 40-unit gap and the
        // image.
        if (amount > 0) {
            Spacer(modifier = Modifier.height(getScaleValue(40).dp))
            Text(
                text = stringResource(R.string.gift_card_amount_due),
                color = AppColors.secondaryTextColor(),
                fontSize = getScaleValue(32).sp,
            )

            Spacer(modifier = Modifier.height(getScaleValue(20).dp))

            // MoneyFormatter turns the raw Long into display text, shown at the largest font on
            // this screen so the due amount stands out.
            Text(
                text = MoneyFormatter.formatMoney(amount),
                color = AppColors.primaryTextColor(),
                fontSize = getScaleValue(60).sp,
                fontWeight = FontWeight.W600,
            )
        }
        Spacer(modifier = Modifier.height(getScaleValue(40).dp))
        // The image always gets the same scaled 400 by 300 box, whether or not the amount block is
        // shown.
        Image(
            painter = painterResource(imageRes),
            contentDescription = null,
            modifier =
                Modifier
                    .width(getScaleValue(400).dp)
                    .height(getScaleValue(300).dp),
        )
    }
}
