/*
 * Renders a bill's transaction section as a Compose column: a panel title, then one block per
 * transaction, then optional change, cashier and checkout-time rows. Each block shows the payment
 * method label with the formatted amount and the tips. For two specific pay channels it also shows
 * an auth or captured tag and a settlement badge. All data comes from the single TransactionInfoVO
 * passed in, and label/value rows are drawn through CommonBillDetailRow.
 */
package ui.bill

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.order.format.formatPrice
import app.util.DateFormatter
import com.fensaren.module_common.ext.capitalizeWords
import com.fensaren.module_order_list.R
import com.fensaren.module_order_list.common.model.TransactionInfoVO
import theme.AppColors
import checks.BooleanUtils
import order.customerinfo.TipsAmountView
import settlement.SettledBadge

@Composable
fun showTransactionInfo(transactionInfo: TransactionInfoVO?) {
    // A null info object renders nothing at all, not even the panel title.
    transactionInfo ?: return
    Column(verticalArrangement = Arrangement.spacedBy(12.dp), horizontalAlignment =  Alignment.Start) {
        CommonBillPanelTitle(stringResource(R.string.bill_number_transaction_info))

        transactionInfo.transactionList?.forEach { t ->
            t ?: return@forEach
            // A transaction without a pay channel ends the whole view here.
            t.payChannel ?: return
            val amount = formatPrice(t.amount)
            // Only these two pay channel strings enable the status tag and the settlement row
            // below; any other channel shows just the amount and tips.
            val isPaymentsHub = t.payChannel == "payments_hub" || t.payChannel == "pax_store"

            Column(verticalArrangement = Arrangement.Top, horizontalAlignment =  Alignment.Start) {
                // A null display name gives an empty label instead of skipping the row.
                val paymentTypeText = t.paymentMethodShow ?: ""
                CommonBillDetailRow(paymentTypeText) {
                    Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                        Text(amount, color = AppColors.textPrimary(), fontSize = 12.sp, fontWeight = FontWeight.W500)

                        if (isPaymentsHub) {
                            val isAuth = t.status == "auth"
                            val isCapture = t.status == "captured"
                            // The tag appears only for "auth" or "captured"; for example, status
                            // "settled" shows no tag here but a settled badge in the row below.
                            if (isAuth || isCapture) {
                                val statusText = "(${if (isAuth) {
                                    stringResource(R.string.auth)
                                } else {
                                    stringResource(R.string.captured)
                                }})"

                                Text(statusText, color = AppColors.textAccent(), fontSize = 12.sp, fontWeight = FontWeight.W500)
                            }
                        }

                    }
                }

                TipsAmountView(t.tipsAmount)

                if (isPaymentsHub) {
                    Row(
                        modifier = Modifier.padding(top = 12.dp),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top,
                    ) {
                        CommonBillDetailRow(
                            stringResource(R.string.pax_settlement_status).capitalizeWords(),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // Any status other than "settled", including "auth" and "captured",
                            // passes false to the badge.
                            val isSettled = t.status == "settled"
                            SettledBadge(isSettled)
                        }
                    }
                }
            }
        }

        // The change row needs both a non-null change method and a change amount that
        // BooleanUtils.hasValue accepts; the method itself is never displayed.
        if (transactionInfo.changeMethod != null) {
            if (BooleanUtils.hasValue(transactionInfo.changeAmount)) {
                val changeAmountText = formatPrice(transactionInfo.changeAmount)
                CommonBillDetailRow(stringResource(R.string.bill_change), changeAmountText)
            }
        }

        if (transactionInfo.operator != null) {
            CommonBillDetailRow(stringResource(R.string.order_cashier), transactionInfo.operator)
        }

        // The time appears only when hasValue accepts it, and is formatted to the minute with a
        // year-month-day pattern.
        if (BooleanUtils.hasValue(transactionInfo.checkoutTime)) {
            CommonBillDetailRow(
                stringResource(R.string.tips_checkout_time).capitalizeWords(),
                DateFormatter.format(transactionInfo.checkoutTime!!, "yyyy-MM-dd HH:mm")
            )

        }
    }
}
