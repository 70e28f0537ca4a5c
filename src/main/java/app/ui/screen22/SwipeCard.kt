/*
 * Shows the card payment prompt as a white, full-size column with its items centred and stacked
 * from the top: the tap-card tip, an amount-due caption, the formatted amount in large bold type
 * and a card picture. Only amount varies. Every gap and size goes through getScaleValue first.
 */
package app.ui.screen22

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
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
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.common.theme.AppColors2
import app.common.util.MoneyFormatter
import com.fensaren.hardware.screen2.getScaleValue

@Composable
fun SwipeCard(amount: Long) {
    Column(
        modifier = Modifier.fillMaxSize().background(Color.White),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // With Top arrangement, this spacer alone sets the gap above the prompt. The later spacers
        // of 40, 20 and 40 scaled units separate the remaining items.
        Spacer(modifier = Modifier.height(getScaleValue(100).dp))
        // Please tap card
        Text(
            text = stringResource(com.fensaren.module_checkout.R.string.cds_pls_tap_card_tip),
            color = AppColors2.textPrimary(),
            fontSize = getScaleValue(32).sp,
            fontWeight = FontWeight.W600,
            textAlign = TextAlign.Center
        )
        Spacer(modifier = Modifier.height(getScaleValue(40).dp))
        // Amount Due
        Text(
            text = stringResource(com.fensaren.module_checkout.R.string.cds_amount_due),
            color = AppColors2.textSecondary(),
            fontSize = getScaleValue(32).sp
        )
        Spacer(modifier = Modifier.height(getScaleValue(20).dp))
        // The text shown is whatever MoneyFormatter.formatMoney returns for the Long. No rounding,
        // sign or unit handling happens here.
        Text(text = MoneyFormatter.formatMoney(amount),
            color = AppColors2.textPrimary(),
            fontSize = getScaleValue(60).sp,
            fontWeight = FontWeight.W600)
        Spacer(modifier = Modifier.height(getScaleValue(40).dp))
        // No contentScale is set, so the default Fit keeps the picture's proportions inside the
        // 400 by 300 box. A null contentDescription leaves the picture out of accessibility
        // readouts.
        Image(
            modifier = Modifier.width(getScaleValue(400).dp).height(getScaleValue(300).dp),
            painter = painterResource(com.fensaren.module_common.R.drawable.ic_pay_card),
            contentDescription = null,
        )
    }
}
