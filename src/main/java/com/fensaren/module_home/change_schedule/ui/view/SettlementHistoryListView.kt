/*
 * Renders one settlement-history table in Compose: a header row and one row per unsettled
 * transaction. The cells in both share the same 12dp start padding and equal weight(1f). Both
 * composables get SettlementHistoryViewModel through viewModel(). Within one ViewModelStoreOwner
 * they therefore see the same header list and the same walLeePayEnabled and wyndMePayEnabled
 * flags. The item row uses those flags to decide which columns it draws. Headers line up with
 * cells only while the header list matches the visible columns in count and order. Missing data
 * falls back to "-" or a zero amount, so every visible cell shows some text.
 */
package com.fensaren.module_home.change_schedule.ui.view

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.util.AmountFormatter
import app.util.DateFormatter
import com.fensaren.data.change_schedule.model.UnSettledTransactionModel
import com.fensaren.data.change_schedule.model.getErrorInfo
import com.fensaren.data.change_schedule.model.getHistoryDeviceName
import com.fensaren.module_home.R
import com.fensaren.module_home.change_schedule.shift_detail.view.settlementStatusTag
import com.fensaren.module_home.change_schedule.view_model.SettlementHistoryViewModel
import theme.AppColors
import theme.AppShapes
import theme.AppTypography

@Composable
fun SettlementListHeaderView() {
    // viewModel() returns the instance scoped to the nearest ViewModelStoreOwner, so this header
    // reads the same ViewModel as the item rows under that owner.
    val viewModel: SettlementHistoryViewModel = viewModel()
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(42.dp)
            .background(color = AppColors.headerBackground()),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Each label gets weight 1 and 12dp start padding, as the item cells do. The nth header
        // sits over the nth visible cell only if the headers match the columns the flags leave on.
        viewModel.headers.forEach {
            Text(
                text = it,
                modifier = Modifier
                    .padding(start = 12.dp)
                    .weight(1f),
                color = AppColors.textPrimary(),
                style = AppTypography.body(),
                textAlign = TextAlign.Start,
            )
        }
    }
}

@Composable
fun SettlementListItemView(item: UnSettledTransactionModel) {
    // The column flags are read from this shared instance for every row, so every row in the list
    // shows the same set of columns.
    val viewModel: SettlementHistoryViewModel = viewModel()


    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(42.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        //Order
        Text(
            text = buildString {
                // The order label prefers the table number and adds the pick-up code in brackets.
                // For example, table "5" with code "12" gives "5(#12)". A blank table with code
                // "12" gives "#12". When both are blank, the builder stays empty and ifEmpty turns
                // it into "-".
                if (item.table_num.isNullOrBlank()){
                    if (!item.pick_up_code.isNullOrBlank()){
                        append("#${item.pick_up_code}")
                    }
                }
                else{
                    append("${item.table_num}")
                    if (!item.pick_up_code.isNullOrBlank()){
                        append("(#${item.pick_up_code})")
                    }
                }


            }.ifEmpty { "-" },
            modifier = Modifier
                .padding(start = 12.dp)
                .weight(1f),
            color = AppColors.textPrimary(),
            style = AppTypography.body())

        //Auth Code

        if (!viewModel.walLeePayEnabled.value) {
            // The auth code column appears only while walLeePayEnabled is false. The same check
            // also hides the tip and error columns below.
            Text(
                text = "${item.auth_code ?: "-"}",
                modifier = Modifier
                    .padding(start = 12.dp)
                    .weight(1f),
                color = AppColors.textPrimary(),
                style = AppTypography.body())
        }



        //Settlement
        if (!viewModel.wyndMePayEnabled.value) {
            // The settlement column depends only on wyndMePayEnabled, separate from the flag that
            // controls the other optional columns.
            Row(
                modifier = Modifier
                    .padding(start = 12.dp)
                    .weight(1f),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // A non-null status is drawn by settlementStatusTag. A null status falls through
                // to run and draws a fixed end_settlement tag instead.
                item.status?.let {
                    settlementStatusTag(it)

                } ?: run {
                    // The clip comes before the background, so the background colour fills the
                    // rounded tag shape and not a plain rectangle.
                    Box(
                        modifier = Modifier
                            .clip(AppShapes.tagShape())
                            .height(24.dp)
                            .background(AppColors.tagBackground()),
                        contentAlignment = Alignment.TopStart
                    ) {
                        Text(
                            text = stringResource(R.string.end_settlement),
                            modifier = Modifier
                                .padding(horizontal = 8.dp)
                                .align(Alignment.Center),
                            style = AppTypography.tagLabel().copy(
                                color = AppColors.tagText()
                            )

                        )
                    }
                }

            }
        }

        //Amount
        Text(
            text = AmountFormatter.format(item.amount ?: 0),
            modifier = Modifier
                .padding(start = 12.dp)
                .weight(1f),
            color = AppColors.textPrimary(),
            style = AppTypography.body())

        //Device Name
        Text(
            text = item.getHistoryDeviceName(),
            modifier = Modifier
                .padding(start = 12.dp)
                .weight(1f),
            color = AppColors.textPrimary(),
            style = AppTypography.body())

        //Tip

        if (!viewModel.walLeePayEnabled.value) {
            Row(
                modifier = Modifier
                    .padding(start = 12.dp)
                    .weight(1f),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // A null tips object shows "-", but tips present with a null amount shows a
                // formatted zero. The weight sits on the enclosing Row, so this Text has none.
                Text(
                    text = item.tips?.let{
                        AmountFormatter.format(it.amount ?: 0)
                    } ?: "-",
                    color = AppColors.textPrimary(),
                    style = AppTypography.body())
            }
        }

        //Checkout Time
        Text(
            text = DateFormatter.format(item.checkout_time?: 0, "yyyy-MM-dd HH:mm"),
            modifier = Modifier
                .padding(start = 12.dp)
                .weight(1f),
            color = AppColors.textPrimary(),
            style = AppTypography.body())

        //Error Message



        if (!viewModel.walLeePayEnabled.value) {
            Text(
                text = buildString {
                    // A non-blank capture status such as "failed" becomes "capture failed". A null
                    // or blank status shows "-".
                    append(item.capture_status.takeIf { !it.isNullOrBlank() }?.let { "capture $it" } ?: "-")
                    append("/")
                    // The slash stays in place even when both parts are missing, because empty
                    // error info becomes "-". The cell then reads "-/-".
                    append(item.getErrorInfo().ifEmpty { "-" })
                },
                modifier = Modifier
                    .padding(start = 12.dp)
                    .weight(1f),

                color = AppColors.errorText(),
                style = AppTypography.body())
        }




    }

}
