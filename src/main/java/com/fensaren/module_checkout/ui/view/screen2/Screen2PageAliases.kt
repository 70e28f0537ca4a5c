/*
 * Routes the customer display's page names to the Screen2 composables and draws the payment
 * success page. The first three functions only forward; two are BillViewModel extensions that hand
 * the receiver on. billSuccess lays out a white, full-screen column, and every size passes through
 * getScaleValue, so the page grows or shrinks with the display. Its two lower lines appear only
 * when their conditions hold.
 */
package com.fensaren.module_checkout.ui.view.screen2

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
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
import app.common.util.MoneyFormatter
import com.fensaren.hardware.screen2.getScaleValue
import com.fensaren.module_checkout.R
import com.fensaren.module_checkout.view_model.BillSuccessInfo
import com.fensaren.module_checkout.view_model.BillViewModel
import com.fensaren.module_crm.CRMViewModel

/* The customer display's pages under the names PresentationContent calls. */

@Composable
fun TipSelect(billViewModel: BillViewModel) = Screen2TipSelect(billViewModel)

@Composable
fun BillViewModel.showContinuePay() = Screen2ContinuePay(this)

/**
 * The CRM view model goes along with the receiver, so the success-action page can use both.
 */
@Composable
fun BillViewModel.showBillSuccessAction(crmViewModel: CRMViewModel) = Screen2BillSuccessAction(this, crmViewModel)

/**
 * The payment went through: a check mark, the amount paid and, for cash, the change. With
 * [showAction] the receipt question follows below (the success-action page shows it on its own).
 */
@Composable
fun billSuccess(info: BillSuccessInfo, showAction: Boolean) {
    // spacedBy with CenterVertically keeps a scaled 20 dp gap between items and centres them as
    // one block instead of spreading them over the height.
    Column(
        modifier = Modifier.fillMaxSize().background(Color.White),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(getScaleValue(20).dp, Alignment.CenterVertically),
    ) {
        // The check mark is decorative, with no content description; the text below carries the
        // message.
        Image(
            painter = painterResource(R.drawable.ic_pay_success),
            contentDescription = null,
            modifier = Modifier.size(getScaleValue(96).dp),
        )
        Text(
            text = stringResource(R.string.cds_payment_successful),
            fontSize = getScaleValue(32).sp,
            fontWeight = FontWeight.W600,
            color = Color(0xFF1A1A1A),
        )
        Text(
            text = MoneyFormatter.formatMoney(info.paidAmount),
            fontSize = getScaleValue(48).sp,
            fontWeight = FontWeight.W600,
            color = Color(0xFF1A1A1A),
        )
        // Zero or a negative value hides this line. A BillSuccessInfo built without changeAmount
        // defaults to 0, so it shows no change line.
        if (info.changeAmount > 0) {
            // The label and the amount share one Text with a single space between them, so both
            // take the same grey, scaled 24 sp style.
            Text(
                text = stringResource(R.string.print_change) + " " + MoneyFormatter.formatMoney(info.changeAmount),
                fontSize = getScaleValue(24).sp,
                color = Color(0xFF666666),
            )
        }
        if (showAction) {
            Text(
                text = stringResource(R.string.cds_need_receipt),
                fontSize = getScaleValue(24).sp,
                color = Color(0xFF666666),
            )
        }
    }
}
