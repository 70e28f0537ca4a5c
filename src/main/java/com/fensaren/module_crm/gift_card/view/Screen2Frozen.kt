/*
 * Shows a full-screen white panel for a gift-card payment that failed because the card is frozen.
 * It stacks a failure icon, a headline, the card's remaining balance and a closing note. Every
 * size goes through getScaleValue, so the layout follows that helper's scaling.
 */
package com.fensaren.module_crm.gift_card.view

import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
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

import com.fensaren.data.crm.model.GiftCardDetailModel
import com.fensaren.hardware.screen2.getScaleValue
import com.fensaren.module_crm.R
import theme.AppColors

@Composable
fun Screen2Frozen(giftCardDetail: GiftCardDetailModel) {
    // Centering on both axes keeps the short stack in the middle of the screen whatever its
    // overall height.
    Column(modifier = Modifier.fillMaxSize().background(Color.White), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
        Image(painter = painterResource(R.drawable.ic_pay_fail), contentDescription = null, modifier = Modifier.size(getScaleValue(120).dp))
        Text(
            text = stringResource(R.string.ecr_payment_faild),
            color = AppColors.primaryTextColor(),
            fontSize = getScaleValue(40).sp,
            fontWeight = FontWeight.W600,
            textAlign = TextAlign.Center
        )
        Spacer(modifier = Modifier.height(getScaleValue(24).dp))
        // A null balance is shown as 0 rather than left out, so the balance row always appears;
        // balanceView receives the highlight color, the label and that amount.
        balanceView(AppColors.highlightColor(), stringResource(R.string.gift_card_balance), giftCardDetail.balance ?: 0L)
        Spacer(modifier = Modifier.height(getScaleValue(24).dp))
        // The frozen-card message comes last, below the amount, in smaller secondary text.
        Text(
            text = stringResource(R.string.gift_card_cds_gift_card_frozen),
            color = AppColors.secondaryTextColor(),
            fontSize = getScaleValue(32).sp,
            fontWeight = FontWeight.W400,
            textAlign = TextAlign.Center
        )
    }
}
