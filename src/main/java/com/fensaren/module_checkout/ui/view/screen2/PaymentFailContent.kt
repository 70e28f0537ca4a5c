/*
 * Draws the full-screen payment-failure page: a white background with a centred column holding a
 * failure icon, a fixed title, the caller's message and two buttons. The page keeps no state of
 * its own. The caller supplies the message and both actions, so what retrying or choosing another
 * method does is decided elsewhere. Every width, height, spacing and font size is written as a
 * plain number and passed through getScaleValue before it becomes dp or sp.
 */
package com.fensaren.module_checkout.ui.view.screen2

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import theme.AppColors
import theme.AppColors2
import app.ui.screen2.ContinueButton
import com.fensaren.hardware.screen2.getScaleValue
import com.fensaren.module_checkout.R

/**
 * msg is shown as given beneath the title. The spacers above and below it apply even when it is
 * empty.
 */
@Composable
fun showPaymentFail(msg: String, onRetry: () -> Unit, onSelectOther: () -> Unit) {
    // fillMaxSize with Center alignment places the column in the middle of the whole screen, both
    // horizontally and vertically.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White),
        contentAlignment = Alignment.Center
    ) {
        // The column has a fixed scaled width of 720, so the fillMaxWidth buttons below span that
        // width rather than the full screen.
        Column(
            modifier = Modifier.width(getScaleValue(720).dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The icon has no content description. The title text below carries the meaning.
            Image(
                painter = painterResource(R.drawable.ic_fail_tips),
                contentDescription = null,
                modifier = Modifier
                    .width(getScaleValue(120).dp)
                    .height(getScaleValue(120).dp),
            )
            Spacer(modifier = Modifier.height(getScaleValue(24).dp))
            Text(
                text = stringResource(R.string.ghl_pay_payment_failed),
                color = AppColors.textPrimary(),
                fontSize = getScaleValue(40).sp,
                fontWeight = FontWeight.W600
            )
            Spacer(modifier = Modifier.height(getScaleValue(24).dp))
            // The message uses the secondary text colour and size 32, below the title's 40, so it
            // reads as detail under the heading.
            Text(
                text = msg,
                color = AppColors.textSecondary(),
                fontSize = getScaleValue(32).sp,
            )
            // A larger gap of 56 sets the buttons apart from the text.
            Spacer(modifier = Modifier.height(getScaleValue(56).dp))

            // Retry is drawn as an outlined button, with a transparent background, a scaled 1-wide
            // accent border and accent text. The button below keeps ContinueButton's own default
            // colours.
            ContinueButton(
                modifier = Modifier.fillMaxWidth()
                    .border(getScaleValue(1).dp, AppColors2.accent()),
                content = stringResource(R.string.common_retry),
                backgroundColor = Color.Transparent,
                contentColor = AppColors2.accent(),
                onClick = onRetry,
            )
            Spacer(modifier = Modifier.height(getScaleValue(20).dp))
            ContinueButton(
                modifier = Modifier.fillMaxWidth(),
                content = stringResource(R.string.cds_other_payment_method),
                onClick = onSelectOther,
            )
        }
    }
}
