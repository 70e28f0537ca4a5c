package app.order.ui

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import theme.AppColors
import theme.AppShapes
import ui.bill.CommonBillDetailRow
import com.fensaren.module_common.ext.capitalizeWords

/**
 * One label / value line of a bill (CommonBillDetailRow): the label is given as [name] or [label],
 * a null value shows "-", and [bold] draws the line large (the bill total).
 */
@Composable
fun BillRow(name: String? = null, value: String? = null, bold: Boolean = false, label: String? = null) {
    CommonBillDetailRow(label = name ?: label.orEmpty(), value = value, isLarge = bold)
}

/** A bill line whose right side is [content] instead of a value text, aligned by [endOffSet]. */
@Composable
fun BillRow(name: String, endOffSet: Alignment.Vertical = Alignment.Top, content: @Composable () -> Unit) {
    CommonBillDetailRow(label = name, verticalAlignment = endOffSet, content = content)
}

/** The bill's status in a pill-shaped border; [startPadding] is the space before the pill. */
@Composable
fun PilledBorderLabel(status: String?, startPadding: Dp) {
    Box(
        modifier = Modifier
            .padding(start = startPadding)
            .border(1.dp, AppColors.buttonBorderColor(), AppShapes.buttonShape()),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = status.orEmpty(),
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 2.dp),
            color = AppColors.buttonTextColor(),
            fontSize = 12.sp,
            fontWeight = FontWeight.W500,
        )
    }
}

/** Prints the bill's checkout and refund records, with the record id lists named as the bill view names them. */
fun com.fensaren.module_order_list.detail.view_model.OrderOperationViewModel.printAllCheckoutRecord(
    orderId: String,
    checkoutRecordIds: List<String>?,
    refundRecordIds: List<String>?,
) = printAllCheckoutRecord(orderId = orderId, checkoutIds = checkoutRecordIds, refundIds = refundRecordIds)

/** BillRow under its lower-case name. */
@Composable
fun billRow(name: String, value: String?) = BillRow(name = name, value = value)

/** The label's words capitalized (String.capitalizeWords), called as a plain function by the bill views. */
fun capitalizeWords(text: String): String = text.capitalizeWords()

/** The "refunded" mark on a refunded bill's header, [startPadding] after the title. */
@Composable
fun refundedBadge(text: String, startPadding: Dp) {
    Text(
        text = text,
        modifier = Modifier
            .padding(start = startPadding)
            .border(1.dp, AppColors.buttonBorderColor(), AppShapes.buttonShape())
            .padding(horizontal = 6.dp, vertical = 2.dp),
        color = AppColors.buttonTextColor(),
        fontSize = 10.sp,
        fontWeight = FontWeight.W600,
    )
}
