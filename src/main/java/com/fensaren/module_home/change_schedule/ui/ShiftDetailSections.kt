/*
 * Thin section composables for the shift summary column. Each one hands the shift model, or one
 * part of it, to a detail view. The special-case section is the only one that builds its rows
 * here: four labelled rows from the operation summary, each carrying a key that the click callback
 * receives.
 */
package com.fensaren.module_home.change_schedule.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import app.common.util.MoneyFormatter
import com.fensaren.data.change_schedule.model.ShiftInfoItemModel
import com.fensaren.module_home.R
import com.fensaren.module_home.change_schedule.ui.view.CashDrawerDetailView
import com.fensaren.module_home.change_schedule.ui.view.FeeV2SummaryDetailView
import com.fensaren.module_home.change_schedule.ui.view.GiftCardDetailView
import com.fensaren.module_home.change_schedule.ui.view.PaymentDetailView
import com.fensaren.module_home.change_schedule.ui.view.SalesDetailItem
import com.fensaren.module_home.change_schedule.ui.view.ShiftDetailItemView
import com.fensaren.module_home.change_schedule.ui.view.TipsDetailView
import com.fensaren.module_home.change_schedule.ui.view.TransactionDetailView

/*
 * Sections of the shift summary column, drawn by the shift detail view's sections. The colour and
 * size values of the column are not needed by those views.
 */

@Composable
internal fun ShiftStatsSection(shiftInfo: ShiftInfoItemModel, valueA: Long, isCollapsed: Boolean, valueB: Long) {
    // The whole model goes to the transaction detail view.
    TransactionDetailView(shiftInfo)
}

@Composable
internal fun salesSummarySectionNew(
    shiftInfo: ShiftInfoItemModel,
    valueA: Long,
    valueC: Long,
    valueB: Long,
    isCollapsed: Boolean,
    onLabelClickWithItems: (String, List<SalesDetailItem>?) -> Unit,
) {
    // Only the shift's id and its summary are passed on.
    FeeV2SummaryDetailView(shiftInfo.id, shiftInfo.summary)
}

@Composable
internal fun PaymentSummarySection(shiftInfo: ShiftInfoItemModel, valueA: Long, valueC: Long) {
    // Only the payment amount info is passed; the rest of the model is not needed here.
    PaymentDetailView(shiftInfo.payAmountInfo)
}

@Composable
internal fun CashDrawerSection(shiftInfo: ShiftInfoItemModel, valueA: Long, valueC: Long) {
    // showEndCash is fixed to true here, so this section shows the end cash even for a shift that
    // is still open.
    CashDrawerDetailView(shiftInfo, showEndCash = true)
}

@Composable
internal fun TipsSummarySection(shiftInfo: ShiftInfoItemModel, valueA: Long, valueC: Long) {
    TipsDetailView(shiftInfo)
}

@Composable
internal fun GiftCardSection(shiftInfo: ShiftInfoItemModel, valueA: Long, valueC: Long) {
    GiftCardDetailView(shiftInfo)
}

/** Special cases (fee and tax exemptions, discounts, vouchers); tapping one shows its detail. */
@Composable
internal fun SpecialCaseSection(shiftInfo: ShiftInfoItemModel, valueA: Long, onNoteClick: (String) -> Unit) {
    // Without an operation summary the section draws no rows at all.
    val summary = shiftInfo.operationSummary ?: return
    // Each Triple holds the key given to onNoteClick, the label, and a total-to-count pair. Null
    // counts read as 0 and null totals as 0L. For example, a count of 3 with a null total gives
    // "<label> (3)", a zero amount and a detail marker. A zero or null count hides the marker, but
    // the row still gets its click handler.
    listOf(
        Triple("fee_exempt", stringResource(R.string.shift_fee_exemptions), summary.feeExemptionTotal to summary.feeExemptionCount),
        Triple("tax_exempt", stringResource(R.string.shift_tax_exemptions), summary.taxExemptionTotal to summary.taxExemptionCount),
        Triple("discount", stringResource(R.string.new_fee_discount), summary.discountTotal to summary.discountCount),
        Triple("voucher", stringResource(R.string.shift_vouchers), summary.voucherTotal to summary.voucherCount),
    ).forEach { (key, name, totals) ->
        ShiftDetailItemView(
            name = "$name (${totals.second ?: 0})",
            value = MoneyFormatter.formatMoney(totals.first ?: 0L),
            showDetail = (totals.second ?: 0) > 0,
            onClick = { onNoteClick(key) },
        )
    }
}
