/*
 * Draws one transaction as a 60dp table row: a horizontally scrollable strip of fixed-width
 * columns, then a fixed cell with a "more" icon. The row background depends on selection and on
 * index parity, and selection also switches the text colours. A tap anywhere on the row calls the
 * caller's onSelect. The strip scrolls with the ScrollState the caller passes in, so rows given
 * the same state scroll in step. The tips and signed-total columns appear only while
 * MoneyFormatter.enabled is true.
 */
package app.transaction.view

import android.annotation.SuppressLint
import androidx.compose.foundation.Image
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.data.order.model.transaction.OrderTransactionItemModel
import com.fensaren.module_common.ext.clickWithDimEffect
import com.fensaren.module_order_list.R
import com.fensaren.module_order_list.transaction.TransactionTipsViewModel
import app.util.AmountFormatter
import app.common.util.MoneyFormatter
import app.util.DateFormatter
import app.payment.PayChannelFormatter
import theme.AppColors
import theme.AppTypography
import java.math.BigDecimal

/**
 * Needed because the tip percentage is built with String.format without an explicit Locale, which
 * this lint check flags.
 */
@SuppressLint("DefaultLocale")
@Composable
fun TransactionItemView(
    item: OrderTransactionItemModel,
    index: Int,
    selected: Boolean,
    scrollState: ScrollState,
    onSelect: () -> Unit
) {
    // viewModel() returns the instance held by the nearest ViewModelStoreOwner, so rows under the
    // same owner share one TransactionTipsViewModel.
    val refreshViewModel: TransactionTipsViewModel = viewModel()
    refreshViewModel.isRefreshingState()
    // Selection wins over striping: an unselected row at index 0, 2, 4 is transparent and one at
    // index 1, 3, 5 gets the stripe colour.
    val rowBg = if (selected) AppColors.selectedBackground() else if (index % 2 == 0) Color.Transparent else AppColors.stripeBackground()
    // When the row is selected, primary and secondary text both use the same selected colour.
    val primaryColor = if (selected) AppColors.selectedText() else AppColors.primaryText()
    val secondaryColor = if (selected) AppColors.selectedText() else AppColors.secondaryText()

    // Keyed on onSelect, so the wrapper lambda is rebuilt only when a different callback is
    // passed.
    val openDetails = remember(onSelect) {
        {
            onSelect()
        }
    }

    Row(
        modifier = Modifier
            .height(60.dp)
            .background(rowBg)
            .clickWithDimEffect(onClick = openDetails),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // weight(1f) gives the scrolling strip all the width left after the 56dp icon cell.
        Row(
            modifier = Modifier
                .weight(1f)
                .fillMaxHeight()
                .horizontalScroll(scrollState),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Shows a one-based position, so index 0 displays "1".
            Text(text = (index+1).toString(), modifier = Modifier.width(48.dp), color = primaryColor, textAlign = TextAlign.Center, style = AppTypography.primaryStyle())
            // Only month, day, hour and minute are shown; the year is dropped.
            Text(text = DateFormatter.format(item.create_at, "MM-dd HH:mm"), modifier = Modifier
                .width(150.dp)
                .padding(start = 16.dp), color = primaryColor, style = AppTypography.primaryStyle())
            Column( modifier = Modifier.width(130.dp).padding(start = 16.dp), horizontalAlignment = Alignment.Start, verticalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                // The bill number line is emitted only for a non-empty bill_number.
                if (item.bill_number.let{it.isNotEmpty()}) Text(text = item.bill_number, modifier = Modifier.fillMaxWidth(), color = primaryColor, style = AppTypography.primaryStyle())
                // table info
                val textTable = StringBuilder()
                // Builds the table label: table only gives "A3", pick-up code only gives "#12",
                // both give "A3(#12)", and neither leaves it empty, so no line is drawn.
                if (item.table_num.isNullOrBlank()) {
                    if (!item.pick_up_code.isNullOrBlank()) {
                        textTable.append("#")
                        textTable.append(item.pick_up_code)
                    }
                } else {
                    textTable.append(item.table_num)
                    if (!item.pick_up_code.isNullOrBlank()) {
                        textTable.append("(#").append(item.pick_up_code).append(")")
                    }
                }
                if (textTable.let{it.isNotEmpty()}) Text(text = textTable.toString(), modifier = Modifier.fillMaxWidth(), color = secondaryColor, style = AppTypography.secondaryStyle())
            }
            // A null pay_channel becomes an empty string, and a non-empty edcType is appended in
            // parentheses after the channel label.
            Text(text = PayChannelFormatter.format(item.pay_channel.orEmpty(), item.pay_sub_channel) +
                    if (item.edcType?.length.let{it != null && it > 0}) "(${item.edcType})" else "", modifier = Modifier.width(110.dp).padding(start = 16.dp), color = primaryColor, style = AppTypography.primaryStyle())
            Column( modifier = Modifier.width(110.dp).padding(start = 16.dp), horizontalAlignment = Alignment.Start, verticalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                // A null or empty card_details shows a dash.
                Text(text = item.card_details.let{ if(it.isNullOrEmpty()) "—" else it }, modifier = Modifier.fillMaxWidth(), color = primaryColor, style = AppTypography.primaryStyle())
                // The auth code appears as a second, secondary line only when it is present and
                // non-empty.
                if (item.third_party_payment_info?.auth_code.let{it?.isNotEmpty() == true}) Text(text = item.third_party_payment_info?.auth_code.orEmpty(), modifier = Modifier.fillMaxWidth(), color = secondaryColor, style = AppTypography.secondaryStyle())
            }
            Row( modifier = Modifier.width(110.dp).padding(start = 16.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically
            ) {
                // A missing status is passed to the tag as a dash.
                TransactionStatusTag(item.status ?: "—")
            }
            Row( modifier = Modifier.width(110.dp).padding(start = 16.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically
            ) {
                // A missing amount is formatted as 0.
                Text(text = AmountFormatter.format(item.amount ?: 0), color = primaryColor, style = AppTypography.primaryStyle())
            }
            if (MoneyFormatter.enabled) {
                Column( modifier = Modifier.width(110.dp).padding(start = 16.dp), horizontalAlignment = Alignment.Start, verticalArrangement = Arrangement.spacedBy(6.dp)
                ) {
                    // tips_ratio is read as a fraction and scaled to a percentage: 0.25 becomes
                    // 25.0. The highlight starts at 100, which means a ratio of 1 or more.
                    val threshold = 100f
                    val tipsRate = (item.tips_ratio ?: BigDecimal.valueOf(0)).multiply(
                        BigDecimal(100.0.toString())
                    ).toFloat()
                    // A null colour means the default primary or secondary colour is used.
                    var tipsColor: Color? = null
                    if (tipsRate >= threshold) {
                        tipsColor = AppColors.tipsHighlight()
                    }
                    // When tips are positive, the amount is shown with a percentage line under it.
                    // When tips are zero or missing, a single dash is shown, and it still takes
                    // the highlight if the rate reaches the threshold.
                    if ((item.tips_amount ?: 0L) > 0L) {
                        Text(text = AmountFormatter.format(item.tips_amount ?: 0), modifier = Modifier.fillMaxWidth(), color = tipsColor ?: primaryColor, style = AppTypography.primaryStyle())
                        // Formats to two decimals, so a rate of 25 gives "25.00%", while a rate of
                        // zero or less gives a dash.
                        val showTipsRate = if (tipsRate > 0f) "${"%.2f".format(tipsRate)}%" else "—"
                        Text(text = showTipsRate, modifier = Modifier.fillMaxWidth(), color = tipsColor ?: secondaryColor, style = AppTypography.secondaryStyle())
                    } else {
                        Text(text = "—", modifier = Modifier.fillMaxWidth(), color = tipsColor ?: primaryColor, style = AppTypography.primaryStyle())
                    }
                }
                Row( modifier = Modifier.width(110.dp).padding(start = 16.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically
                ) {
                    // Only the exact status "refunded" adds a minus sign before the formatted
                    // total.
                    val prefix = if (item.status == "refunded") "-" else ""
                    Text(text = "$prefix${AmountFormatter.format(item.total_amount ?: 0)}", color = primaryColor, style = AppTypography.primaryStyle())
                }
            }
            // A missing cashier shows a dash.
            Text(text = item.cashier ?: "—", modifier = Modifier
                .weight(1f)
                .padding(start = 16.dp), color = primaryColor, textAlign = TextAlign.Start, style = AppTypography.primaryStyle())
        }
        // Sits outside the scrolling strip, so the icon stays in place while the columns scroll.
        // Its null contentDescription makes accessibility services skip it.
        Box(modifier = Modifier.width(56.dp).fillMaxHeight(), contentAlignment = Alignment.Center
        ) {
            Image(painter = painterResource(R.drawable.ic_order_list_more), contentDescription = null, modifier = Modifier.width(24.dp).height(24.dp))
        }
    }
}
