/*
 * Renders a transaction info panel in Compose: a header row with a title and an optional edit-tips
 * button, then one block per payment, followed by change, cashier and checkout-time rows.
 * TransactionInfoView adds the header and passes the same TransactionInfoVO down to
 * TransactionView. Each function emits nothing when its transaction is null. Taps on the edit-tips
 * button go only to the optional TipsClickListener.
 */
package app.order.ui

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.fensaren.module_delivery.common.ui.order_detail.CommonOrderPanelTitle
import com.fensaren.module_common.ext.capitalizeWords
import com.fensaren.module_order_list.R
import com.fensaren.module_order_list.common.model.BillInfoVO
import com.fensaren.module_order_list.common.model.TransactionInfoVO
import com.fensaren.module_order_list.common.model.canTipsEnter

import app.common.util.MoneyFormatter
import app.order.format.formatPrice
import app.util.DateFormatter
import theme.AppColors
import theme.AppShapes
import checks.BooleanUtils
import order.customerinfo.TipsAmountView
import settlement.SettledBadge

/**
 * The bills list is used only to decide whether the edit-tips button appears. When
 * tipsClickListener is null, the button can still show, but tapping it does nothing.
 */
@Composable
fun TransactionInfoView(transaction: TransactionInfoVO?, bills: List<BillInfoVO>?, tipsClickListener: TipsClickListener? = null) {
    // A null transaction hides the whole panel, title included.
    if (transaction == null) return

    Column(
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // SpaceBetween keeps the title at the start and pushes the tips button to the end of the
        // row.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            CommonOrderPanelTitle(title = stringResource(R.string.bill_number_transaction_info))

            Row(
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.Top
            ) {
                // The edit-tips button is only offered for a single bill that accepts tips
                if (!bills.isNullOrEmpty() && canTipsEnter(bills) && MoneyFormatter.enabled && bills.size == 1) {
                    // The button also needs MoneyFormatter.enabled. Two bills that both pass
                    // canTipsEnter still hide it, because size must be exactly 1.
                    Box(
                        modifier = Modifier.border(1.dp, AppColors.border(), AppShapes.small()),
                        contentAlignment = Alignment.TopStart
                    ) {
                        Text(
                            text = stringResource(R.string.edit_tips),
                            modifier = Modifier
                                .padding(horizontal = 8.dp, vertical = 4.dp)
                                .clickable { tipsClickListener?.onTipsClick() },
                            color = AppColors.accent(),
                            fontSize = 12.sp,
                            fontWeight = FontWeight.W500
                        )
                    }
                }
            }
        }

        // The payment details sit below the header, inside the same 12dp-spaced column.
        TransactionView(transaction = transaction)
    }
}

/**
 * This can be used on its own, without the header. A null transaction renders nothing.
 */
@Composable
fun TransactionView(transaction: TransactionInfoVO?) {
    if (transaction == null) return

    Column(
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // A null transactionList renders no payment blocks, but the change, cashier and checkout
        // rows below still render.
        transaction.transactionList?.forEach { vo ->
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // A missing paymentMethodShow gives an empty label while the amount still shows.
                BillRow(vo.paymentMethodShow ?: "") {
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(4.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        Text(
                            text = formatPrice(vo.amount),
                            color = AppColors.primary(),
                            fontSize = 14.sp,
                            fontWeight = FontWeight.W500
                        )
                        // The status suffix needs both a payments_hub or pax_store channel and an
                        // auth or captured status. For example, payments_hub with status "settled"
                        // shows the amount with no suffix.
                        if ((vo.payChannel == "payments_hub" || vo.payChannel == "pax_store") &&
                            (vo.status == "auth" || vo.status == "captured")
                        ) {
                            // Only "auth" and "captured" reach this line, so any status other than
                            // "auth" maps to the captured text.
                            val statusStringRes = if (vo.status == "auth") R.string.auth else R.string.captured
                            Text(
                                text = "(${stringResource(statusStringRes)})",
                                color = AppColors.secondary(),
                                fontSize = 14.sp,
                                fontWeight = FontWeight.W500
                            )
                        }
                    }
                }

                // Tips are shown for every payment, whatever its channel.
                TipsAmountView(vo.tipsAmount)

                // The settlement row uses the same channel check as the status suffix, but it
                // shows for every status.
                if (vo.payChannel == "payments_hub" || vo.payChannel == "pax_store") {
                    Row(
                        modifier = Modifier.padding(top = 12.dp),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                        BillRow(capitalizeWords(stringResource(R.string.pax_settlement_status)), endOffSet = Alignment.CenterVertically) {
                            // Either condition is enough. A "captured" status with isSettled true
                            // still shows as settled.
                            SettledBadge(vo.status == "settled" || BooleanUtils.isTrue(vo.isSettled))
                        }
                    }
                }
            }
        }

        // The change row needs both a non-null changeMethod and a changeAmount accepted by
        // BooleanUtils.hasValue.
        if (transaction.changeMethod != null && BooleanUtils.hasValue(transaction.changeAmount)) {
            BillRow(
                label = stringResource(R.string.bill_change),
                value = formatPrice(transaction.changeAmount)
            )
        }

        // The operator string is shown as is whenever it is non-null.
        if (transaction.operator != null) {
            BillRow(
                label = stringResource(R.string.order_cashier),
                value = transaction.operator
            )
        }

        // The hasValue check guards the !! below, and the time is formatted as year-month-day
        // hour:minute.
        if (BooleanUtils.hasValue(transaction.checkoutTime)) {
            BillRow(
                label = capitalizeWords(stringResource(R.string.tips_checkout_time)),
                value = DateFormatter.format(transaction.checkoutTime!!, "yyyy-MM-dd HH:mm")
            )
        }
    }
}
