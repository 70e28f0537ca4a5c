package com.fensaren.module_checkout.ui.view

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.module_checkout.R
import com.fensaren.module_checkout.model.getDualPriceEnable
import com.fensaren.module_checkout.view_model.BillViewModel
import com.fensaren.module_checkout.view_model.isCashMode
import theme.AppColors
import theme.AppTypography
import app.common.util.MoneyFormatter

// Title and price area of the bill checkout screen: the cash and card totals of the current
// split order when dual pricing is enabled, the single total otherwise.
@Composable
fun BillCheckoutTitlePriceView() {
    // viewModel() returns the BillViewModel of the nearest ViewModelStoreOwner, so this view
    // shares it with other composables under that owner.
    val model = viewModel<BillViewModel>()
        // getOrNull gives null when the current split index is outside the split list, and then
        // this area renders nothing at all.
        val model1 = model.splitPayableList().getOrNull(model.currentSplitIndex().value)
        model1?.let {
            // Whether to show dual pricing is read from the whole bill order, not from the current
            // split entry.
            if (model.billOrder().getDualPriceEnable()) {
                Row(
                    Modifier, horizontalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterHorizontally),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Only one column is highlighted at a time: the cash column when
                    // isCashMode(model) is true, the card column otherwise.
                    Column(
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.spacedBy(2.dp)
                    ) {
                        Text(
                            text = stringResource(R.string.cash_total),
                            style = AppTypography.cashLabelStyle().copy(
                                color = if (isCashMode(model)) AppColors.activeColor()
                                else
                                    AppColors.inactiveColor()
                            )
                        )
                        // In dual-price mode the split's own amount and amountCard are formatted
                        // here, not the model's total price.
                        Text(
                            text = MoneyFormatter.formatMoney(model1.amount),
                            style = AppTypography.cashPriceStyle().copy(
                                color = if (isCashMode(model)) AppColors.activeColor()
                                else
                                    AppColors.inactiveColor()
                            )
                        )
                    }
                    // The separator always uses the active color, whichever payment mode is
                    // selected.
                    Text(
                        "/",
                        style = AppTypography.separatorStyle().copy(color = AppColors.activeColor()),
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )
                    Column(
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.spacedBy(2.dp)
                    ) {
                        Text(
                            text = stringResource(R.string.card_total),
                            style = AppTypography.cardLabelStyle().copy(
                                color = if (isCashMode(model)) AppColors.inactiveColor()
                                else
                                    AppColors.activeColor()
                            )
                        )
                        Text(
                            text = MoneyFormatter.formatMoney(model1.amountCard),
                            style = AppTypography.cardPriceStyle().copy(
                                color = if (isCashMode(model)) AppColors.inactiveColor()
                                else
                                    AppColors.activeColor()
                            )
                        )
                    }
                }
            }
            else {
                // totalPrice is shown exactly as the flow emits it, with no MoneyFormatter call,
                // and it recomposes on each emission.
                val totalPrice by model.totalPriceFlow().collectAsState()
                model.updateTotalPrice()
                Text(
                    totalPrice,
                    color = Color.White,
                    style = AppTypography.cashPriceStyle()
                )
            }
        }
}
