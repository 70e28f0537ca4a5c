/*
 * Renders one row of a tips transaction table in Compose. The row shows a 1-based index, bill and
 * table or pickup label, card details and auth code, amount and cashier, a tips cell, and the
 * total. TransactionTipsItemView builds the row and hands the tips cell to
 * TransactionItemTipsView. It passes an amount and a changed flag taken from the
 * TransactionTipsViewModel's calculator output and transaction detail holder. Both composables get
 * the view model through viewModel(), so under one ViewModelStoreOwner they read the same state.
 * The tips cell shows one of four layouts: read-only figures, an existing tip with an edit icon, a
 * bordered input box for the selected row, or an empty prompt box.
 */
package app.transaction.view

import android.annotation.SuppressLint
import androidx.compose.foundation.Image
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.data.order.model.transaction.OrderTransactionItemModel
import com.fensaren.data.order.model.transaction.cannotTipsEnterToast
import com.fensaren.module_common.ext.clickableNoIndication
import com.fensaren.module_order_list.R
import com.fensaren.module_order_list.transaction.TransactionTipsViewModel
import app.util.AmountFormatter
import theme.AppColors
import theme.AppShapes
import theme.AppTypography

/**
 * The lint suppression covers the String.format call in the read-only branch, which uses the
 * device's default locale, so the decimal separator can differ between devices.
 */
@SuppressLint("DefaultLocale")
@Composable
fun TransactionItemTipsView(
    modifier: Modifier = Modifier,
    amount: Long? = null,
    isChanged: Boolean,
    item: OrderTransactionItemModel,
    isSelected: Boolean
) {
    // viewModel() returns the instance scoped to the nearest ViewModelStoreOwner, the same one
    // TransactionTipsItemView reads.
    val vm: TransactionTipsViewModel = viewModel()
    // A missing tip amount or ratio falls back to zero, so the branches below show a dash or the
    // input box instead of a value.
    val tips = item.tips_amount ?: 0L
    val tipsRate = item.tips_ratio ?: 0.toBigDecimal()
    // The ratio is stored as a fraction and scaled to a percentage here, so 0.15 becomes 15.0.
    val tipsRateFloat = tipsRate.multiply(100.0.toBigDecimal()).toFloat()


    // The highlight applies only when the tip reaches or exceeds the base, for example ratio 1.2
    // gives 120.0. Null lets the elvis operators below fall back to the normal colors.
    val red: Color? = if (tipsRateFloat >= 100) AppColors.highlightColor() else null
    // A null amount counts as zero, which gives the selected input box the hint color unless
    // isChanged is set.
    val amountValue = amount ?: 0L

    Row(
        modifier = modifier.padding(end = 32.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // This is computed again on each recomposition from the item and the view model's
        // permission state. A positive result selects the read-only layout, which has no edit icon
        // and no highlight.
        val cannotEnter = cannotTipsEnterToast(item, vm.canViewAllTransactions.value)
        if (cannotEnter > 0) {
            // 小费
            Column(
                modifier = Modifier
                    .fillMaxSize(),
                verticalArrangement = Arrangement.spacedBy(6.dp, alignment = Alignment.CenterVertically),
                horizontalAlignment = Alignment.Start
            ) {
                // Zero tips show a dash rather than a formatted zero.
                Text(
                    text = if (tips > 0) AmountFormatter.formatAmount(tips) else "—",
                    modifier = Modifier.fillMaxWidth(),
                    color = AppColors.primaryTextColor(),
                    style = AppTypography.primaryTextStyle()
                )
                // Two decimals are forced here, so 12.5 is shown as "12.50%" and a zero rate as a
                // dash.
                Text(
                    text = if (tipsRateFloat > 0) String.format("%.2f", tipsRateFloat) + "%" else "—",
                    modifier = Modifier.fillMaxWidth(),
                    color = AppColors.secondaryTextColor(),
                    style = AppTypography.secondaryTextStyle()
                )
            }
        } else {
            // An existing tip is shown only while the row is not selected. Selecting the row
            // switches this cell to the input box showing the amount passed in.
            if (tips > 0 && !isSelected) {
                // 小费
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(6.dp, alignment = Alignment.CenterVertically),
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(
                        text = AmountFormatter.formatAmount(tips),
                        modifier = Modifier.fillMaxWidth(),
                        color = red ?: AppColors.primaryTextColor(),
                        style = AppTypography.primaryTextStyle()
                    )
                    // Unlike the read-only branch, the float is printed unformatted, so 12.5 shows
                    // as "12.5%" and 10 as "10.0%".
                    Text(
                        text = "${tipsRateFloat}%",
                        modifier = Modifier.fillMaxWidth(),
                        color = red ?: AppColors.secondaryTextColor(),
                        style = AppTypography.secondaryTextStyle()
                    )
                }
                // The icon is decorative, so it has no content description.
                Image(
                    painter = painterResource(id = R.drawable.ic_tips_edit),
                    contentDescription = null,
                    modifier = Modifier.size(20.dp)
                )
            } else {
                // This is reached when the tip is zero or the row is selected.
                if (isSelected) {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(40.dp)
                            .background(Color.White)
                            .border(
                                width = 1.dp,
                                color = if (isChanged) {
                                    // isChanged colors both the border and the text with the
                                    // highlight, overriding the amount-based text color.
                                    AppColors.highlightColor()
                                } else {
                                    AppColors.borderColor()
                                },
                                shape = AppShapes.inputShape()
                            ),
                        contentAlignment = Alignment.CenterStart
                    ) {
                        Text(
                            text = AmountFormatter.formatAmount(amountValue),
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(start = 12.dp),
                            color = if (isChanged) {
                                AppColors.highlightColor()
                            } else {
                                // A zero amount is shown in the hint color, so the box reads as
                                // empty input.
                                if (amountValue > 0) {
                                    AppColors.selectedTextColor()
                                } else {
                                    AppColors.hintTextColor()
                                }
                            },
                            style = AppTypography.secondaryTextStyle()
                        )
                    }
                } else {
                    // An unselected row with no tip shows the prompt text instead of an amount.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(40.dp)
                            .border(
                                width = 1.dp,
                                color = AppColors.secondaryTextColor(),
                                shape = AppShapes.inputShape()
                            ),
                        contentAlignment = Alignment.CenterStart
                    ) {
                        Text(
                            text = stringResource(R.string.tips_enter_tip),
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(start = 12.dp),
                            color = AppColors.secondaryTextColor(),
                            style = AppTypography.secondaryTextStyle()
                        )
                    }
                }
            }
        }
    }

}

/**
 * The row scrolls horizontally with the ScrollState the caller supplies, so rows given the same
 * state scroll together. Clicks go to onSelect with no ripple.
 */
@Composable
fun TransactionTipsItemView(
    item: OrderTransactionItemModel,
    index: Int,
    selected: Boolean,
    scrollState: ScrollState,
    onSelect: () -> Unit
) {
    val vm: TransactionTipsViewModel = viewModel()
    vm.isRefreshingState
    Row(
        modifier = Modifier
            .height(60.dp)
            .fillMaxWidth()
            .background(
                if (selected) {
                    // Selection overrides striping. Otherwise even indices are transparent and odd
                    // ones are striped.
                    AppColors.selectedRowColor()
                } else {
                    if (index % 2 == 0) {
                        Color.Transparent
                    } else {
                        AppColors.stripedRowColor()
                    }
                }
            )
            .horizontalScroll(scrollState)
            .clickableNoIndication {
                onSelect()
            },
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        val textColor = if (selected) {
            AppColors.selectedTextColor()
        } else {
            AppColors.primaryTextColor()
        }
        val textGreyColor = if (selected) {
            AppColors.selectedTextColor()
        } else {
            AppColors.secondaryTextColor()
        }

        // index is zero-based, so the first row is labeled 1.
        Text(
            modifier = Modifier
                .width(48.dp),
            text = (index + 1).toString(),
            color = textColor,
            style = AppTypography.primaryTextStyle(),
            textAlign = TextAlign.Center
        )

        // The label is built from the table and pickup code. Table "A1" with code "12" gives
        // "A1(#12)", code alone gives "#12", and table alone gives "A1". With neither, the string
        // is empty and its line is left out.
        val table = buildString {
            if (item.table_num.isNullOrBlank()) {
                if (!item.pick_up_code.isNullOrBlank()) {
                    append("#").append(item.pick_up_code)
                }
            } else {
                append(item.table_num)
                if (!item.pick_up_code.isNullOrBlank()) {
                    append("(#").append(item.pick_up_code).append(")")
                }
            }
        }

        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(6.dp),
            horizontalAlignment = Alignment.Start
        ) {
            if (item.bill_number.isNotEmpty()) {
                Text(
                    text = item.bill_number,
                    modifier = Modifier.fillMaxWidth(),
                    color = textColor,
                    style = AppTypography.primaryTextStyle()
                )
            }
            if (table.isNotEmpty()) {
                Text(
                    text = table,
                    modifier = Modifier.fillMaxWidth(),
                    color = textGreyColor,
                    style = AppTypography.secondaryTextStyle()
                )
            }
        }

        // Card Type / Auth Code
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(6.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // Null or empty card details show a dash, so this column always has a first line.
            Text(
                text = item.card_details.orEmpty().ifEmpty { "—" },
                modifier = Modifier.fillMaxWidth(),
                color = textColor,
                style = AppTypography.primaryTextStyle()
            )
            // The safe-call chain treats missing payment info or a missing auth code like an empty
            // one, so the second line is skipped.
            if (item.third_party_payment_info?.auth_code?.isNotEmpty() == true) {
                Text(
                    text = item.third_party_payment_info?.auth_code.orEmpty(),
                    modifier = Modifier.fillMaxWidth(),
                    color = textGreyColor,
                    style = AppTypography.secondaryTextStyle()
                )
            }
        }

        // Amount / Employ Name
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(6.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // A null amount is formatted as zero rather than hidden.
            Text(
                text = AmountFormatter.formatAmount(item.amount ?: 0L),
                modifier = Modifier.fillMaxWidth(),
                color = textColor,
                style = AppTypography.primaryTextStyle()
            )
            if (item.cashier?.isNotEmpty() == true) {
                Text(
                    text = item.cashier.orEmpty(),
                    modifier = Modifier.fillMaxWidth(),
                    color = textGreyColor,
                    style = AppTypography.secondaryTextStyle()
                )
            }
        }

        // The flag is true only when a transaction detail is held and the calculator amount is
        // greater than its amount. For example, 1500 against 1000 gives true, and no detail gives
        // false.
        val red = vm.transactionDetailHolder.value?.let {
            vm.calculatorOutputState.value.amount > it.amount
        } ?: false

        // The amount passed combines the calculator amount with the held detail's pre-tips amount,
        // so 300 plus 200 gives 500. The tips cell shows it only in the selected-row box.
        TransactionItemTipsView(
            amount = (vm.calculatorOutputState.value.amount + (vm.transactionDetailHolder.value?.tips?.pre_tips_amount ?: 0L)),
            isChanged = red,
            item = item,
            isSelected = selected,
            modifier = Modifier.weight(1f)
        )

        // Total amount
        Row(
            modifier = Modifier.weight(1f),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // A missing total is shown as a formatted zero.
            Text(
                text = AmountFormatter.formatAmount(item.total_amount ?: 0L),
                color = textColor,
                style = AppTypography.primaryTextStyle()
            )
        }
    }
}
