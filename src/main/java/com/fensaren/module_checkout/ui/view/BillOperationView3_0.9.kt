package com.fensaren.module_checkout.ui.view

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.common.util.MoneyFormatter
import com.fensaren.module_checkout.R
import com.fensaren.module_checkout.model.BillOrderModel
import com.fensaren.module_checkout.model.getTipsAmount
import com.fensaren.module_checkout.view_model.BillViewModel
import com.fensaren.module_checkout.view_model.tipsBaseAmount
import com.fensaren.module_common.ext.clickableNoIndication
import theme.AppColors
import theme.AppTypography

@Composable
fun BillToPayPricePaymentValueView(
    billViewModel: BillViewModel,
    bill: BillOrderModel,
    onPaymentClick: () -> Unit,
    onClearClick: (() -> Unit)? = null
) {
    // The Unit key runs this once when the view enters composition, not on each recomposition.
    LaunchedEffect(Unit){
        billViewModel.ia(false, false)
    }
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        verticalAlignment = Alignment.Top
    ) {
        Row(
            modifier = Modifier
                .weight(1f)
                .height(60.dp)
                .background(color = Color.White, RoundedCornerShape(8.dp))
                .padding(horizontal = 20.dp, vertical = 0.dp),
             verticalAlignment = Alignment.CenterVertically,
             horizontalArrangement = Arrangement.Start
        ) {
            Image(
                painter = painterResource(id = R.drawable.ic_open_keyboard),
                contentDescription = null,
                modifier = Modifier.size(36.dp)
            )
            Spacer(Modifier.width(12.dp))
            // Only this text area takes clicks, not the keyboard icon. It fills the width left
            // after the icon and spacer.
            Row(
                modifier = Modifier
                    .weight(1f)
                    .clickableNoIndication(onClick = { onPaymentClick() }),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // collectAsState() without an initial value needs a StateFlow. The text redraws
                // whenever that flow emits.
                val state = billViewModel.r4().collectAsState()
                Text(
                    text = state.value,
                    color = AppColors.textPrimary(),
                    style = AppTypography.valueText()
                )
            }
        }
        // The side panel appears only if the commission or the tips amount is above zero. With
        // both at zero or below, nothing is drawn and the keyboard box keeps the whole row.
        if (bill.commissionFeeModel.value.amount > 0 || getTipsAmount(bill, tipsBaseAmount(billViewModel)).value > 0) {
            // Holds a pixel width that survives recomposition. It is converted to dp with the
            // current density where it is used.
            val measuredWidthPx = remember { mutableStateOf(0) }
            Column(
                modifier = Modifier
                    .widthIn(min = 200.dp)
                    .height(60.dp)
                    .background(color = Color.White, RoundedCornerShape(8.dp))
                    .padding(horizontal = 20.dp, vertical = 0.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp,Alignment.CenterVertically),
                horizontalAlignment = Alignment.Start
            ) {
                if (bill.commissionFeeModel.value.amount > 0) {
                    Row (
                        modifier = Modifier.onGloballyPositioned { coordinates ->
                            measuredWidthPx.value = coordinates.size.width
                        },
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(8.dp)){
                        // The label takes 83–160dp and is ellipsized past the maximum.
                        Text(
                            modifier = Modifier.widthIn(min = 83.dp, max = 160.dp),
                            text = bill.commissionFeeModel.value.name,
                            color = AppColors.textSecondary(),
                            style = AppTypography.detailText(),
                            overflow = TextOverflow.Ellipsis
                        )
                        Text(
                            modifier = Modifier.widthIn(min = 69.dp),
                            text = "+" + MoneyFormatter.formatMoney(bill.commissionFeeModel.value.amount),
                            color = AppColors.textPrimary(),
                            textAlign = TextAlign.End,
                            style = AppTypography.detailText()
                        )
                    }
                }

                if (getTipsAmount(bill, tipsBaseAmount(billViewModel)).value > 0) {
                    // With a commission row above, the tips row takes its measured width so both line up
                    val widthModifier = if (bill.commissionFeeModel.value.amount > 0) {
                        // The measured width starts at 0 and is only set after the commission row
                        // is laid out, so the first frame gives the tips row a width of 0.dp. It
                        // takes the commission row's width once that state change causes a
                        // recomposition.
                        Modifier.width(with(LocalDensity.current) { measuredWidthPx.value.toDp() })
                    } else {
                        // With no commission row to match, the tips row is capped at 160dp.
                        Modifier.widthIn(max = 160.dp)
                    }
                    Row (
                        modifier = widthModifier,
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.Start){
                        Text(
                            text = stringResource(R.string.tips_xiaofei),
                            color = AppColors.textSecondary(),
                            style = AppTypography.detailText()
                        )
                        Spacer(Modifier.width(8.dp))
                        // weight(1f) lets the amount fill the space after the label, so End
                        // alignment puts it at the right edge or against the clear icon. The tips
                        // value is converted to Long before formatting.
                        Text(
                            modifier = Modifier.weight(1f),
                            text = "+" + MoneyFormatter.formatMoney(getTipsAmount(bill, tipsBaseAmount(billViewModel)).value.toLong()),
                            color = AppColors.textPrimary(),
                            textAlign = TextAlign.End,
                            style = AppTypography.detailText()
                        )
                        // The clear button appears only when the caller passes a handler. Its
                        // 28×20dp box is wider than the 20dp icon, which gives a larger tap area
                        // with the icon held to the right.
                        if (onClearClick != null) {
                            Box(
                                modifier = Modifier
                                    .width(28.dp)
                                    .height(20.dp)
                                    .clickableNoIndication(onClick = { onClearClick() }),
                                contentAlignment = Alignment.CenterEnd
                            ) {
                                Image(
                                    painter = painterResource(id = R.drawable.ic_clear_gray_20),
                                    contentDescription = null,
                                    modifier = Modifier.size(20.dp)
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}
