/*
 * Renders a checkout screen that decides whether a gift card can cover a payment amount and shows
 * the outcome. Screen2Checkout derives one sufficiency flag from the card's balance and the
 * amount. That flag picks the tint color, icon, headline and bottom section. The color and the
 * balance go to Screen2BalanceView, which draws them inside a fixed-width card. Only the
 * sufficient branch offers a button that calls onCheckout, and every size passes through
 * getScaleValue before becoming dp or sp.
 */
package com.fensaren.module_crm.gift_card.view

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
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

import com.fensaren.data.crm.model.GiftCardDetailModel
import com.fensaren.hardware.screen2.getScaleValue
import com.fensaren.module_crm.R
import theme.AppColors
import theme.AppShapes
import app.common.util.MoneyFormatter
import widget.continueButton

/**
 * Draws a title above a formatted amount in a card, both tinted with the caller's color so the
 * card reflects the checkout outcome.
 */
@Composable
fun Screen2BalanceView(
    color: Color,
    title: String,
    amount: Long,
) {
    // The scaled width of 600 matches the checkout button's width in Screen2Checkout, so the card
    // and button line up.
    Box(
        modifier =
            Modifier
                .width(getScaleValue(600).dp)
                .background(
                    color = AppColors.cardBackground(),
                    shape = AppShapes.cardShape(),
                ).padding(
                    horizontal = getScaleValue(16).dp,
                    vertical = getScaleValue(20).dp,
                ),
        contentAlignment = Alignment.TopStart,
    ) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(getScaleValue(8).dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                text = title,
                color = color,
                fontSize = getScaleValue(20).sp,
                fontWeight = FontWeight.W400,
            )
            // The raw Long is handed to MoneyFormatter unchanged; any unit conversion or
            // formatting happens there.
            Text(
                text = MoneyFormatter.formatMoney(amount),
                color = color,
                fontSize = getScaleValue(40).sp,
                fontWeight = FontWeight.W600,
            )
        }
    }
}

@Composable
fun Screen2Checkout(
    giftCardDetail: GiftCardDetailModel,
    amount: Long,
    onCheckout: () -> Unit,
) {
    // A missing balance counts as zero, which always falls into the insufficient branch.
    val balance = giftCardDetail.balance ?: 0L
    // The extra balance > 0 check makes an empty card fail even when the amount is zero. For
    // example, balance 5000 and amount 8000 gives false, balance 8000 and amount 8000 gives true,
    // and balance 0 and amount 0 gives false.
    val isSufficientBalance = balance >= amount && balance > 0L
    val color = if (isSufficientBalance) AppColors.success() else AppColors.error()

    Column(
        modifier = Modifier.fillMaxSize().background(Color.White),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The icon, headline and tint all come from the same flag, so they always agree with each
        // other.
        Image(
            painter =
                painterResource(
                    id = if (isSufficientBalance) R.drawable.ic_pay_success else R.drawable.ic_pay_fail,
                ),
            contentDescription = null,
            modifier = Modifier.size(getScaleValue(120).dp),
        )
        Text(
            text =
                stringResource(
                    id = if (isSufficientBalance) R.string.gift_card_proceed_payment else R.string.gift_card_insufficient_balance,
                ),
            color = AppColors.textPrimary(),
            fontSize = getScaleValue(40).sp,
            fontWeight = FontWeight.W600,
            textAlign = TextAlign.Center,
        )
        Spacer(Modifier.height(getScaleValue(24).dp))
        // Shows the card's balance, not the amount being charged.
        Screen2BalanceView(color, stringResource(id = R.string.gift_card_balance), balance)
        if (isSufficientBalance) {
            Spacer(Modifier.height(getScaleValue(56).dp))
            // This is the only place onCheckout can be triggered, so it is reachable only when the
            // balance covers the amount.
            continueButton(
                modifier = Modifier.width(getScaleValue(600).dp),
                text = stringResource(id = R.string.bill_number_checkout),
                onClick = { onCheckout() },
            )
        } else {
            // The insufficient branch shows a hint instead of a button, so nothing on this screen
            // calls onCheckout in that case.
            Spacer(Modifier.height(getScaleValue(24).dp))
            Text(
                text = stringResource(id = R.string.gift_card_pay_another_payment_method),
                color = AppColors.textSecondary(),
                fontSize = getScaleValue(32).sp,
                fontWeight = FontWeight.W400,
                textAlign = TextAlign.Center,
            )
        }
    }
}
