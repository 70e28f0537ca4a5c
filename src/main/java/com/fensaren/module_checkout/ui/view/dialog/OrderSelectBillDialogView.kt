/*
 * Shows a dialog that lists an order's bills so the user can pick one and confirm it.
 * OrderSelectBillDialogView keeps the selected position in remembered state, which starts at 0. It
 * renders each bill as an OrderSelectBillItem inside a lazy list with a capped height. The confirm
 * button built by OrderSelectBillBottomView reports that position to onConfirm. Items only report
 * taps: the selection lives in the dialog, and an item is highlighted when its index matches it.
 * The button gets enabled = false when the list is empty.
 */
package com.fensaren.module_checkout.ui.view.dialog

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import app.common.util.MoneyFormatter
import app.ui.button.CommonButton
import theme.AppColors
import theme.AppShapes
import theme.AppTypography
import app.util.DateFormatter

import com.fensaren.data.order.model.detail_v2.OrderDetailBillModel
import com.fensaren.module_checkout.R
import com.fensaren.module_common.ui.view.ClickableSheet
import com.fensaren.module_common.ui.view.NewButtonArrangement
import com.fensaren.module_common.ui.view.NewCommonDialog

/**
 * The dialog is always composed as visible, so the caller shows or hides it by including this call
 * or not. A back press, a close tap and an outside dismiss request all go to the same onDismiss.
 * onConfirm receives a list position, not a bill number.
 */
@Composable
fun OrderSelectBillDialogView(
    title: String,
    billList: List<OrderDetailBillModel>,
    onConfirm: (Int) -> Unit,
    onDismiss: () -> Unit
) {
    // Stores a position in billList rather than a bill identity. It starts at 0, so the first bill
    // is preselected without a tap. The value survives recomposition but resets when the dialog
    // leaves composition.
    val selectIndex = remember { mutableStateOf(0) }
    NewCommonDialog(
        visible = true,
        title = title,
        showClose = true,
        horizontalPadding = 20,
        verticalPadding = 0,
        buttonArrangement = NewButtonArrangement.None,
        dismissOnBackPress = true,
        onDismissRequest = { onDismiss() },
        onDismiss = { onDismiss() },
        bottom = {
            OrderSelectBillBottomView(
                onConfirm = { onConfirm(selectIndex.value) },
                enabled = billList.isNotEmpty()
            )
        },
        content = {
            LazyColumn(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(max = 388.dp),
                state = rememberLazyListState(),
                verticalArrangement = Arrangement.spacedBy(16.dp),
                contentPadding = PaddingValues(
                    vertical = 20.dp
                )
            ) {
                // Labels are numbered from one, so position 0 shows the bill text followed by "
                // 1". A null total is formatted as 0, and a null time_at is formatted as timestamp
                // 0. The refund badge appears only when type equals "refund" exactly.
                itemsIndexed(billList) { index, item ->
                    OrderSelectBillItem(
                        label = stringResource(id = R.string.bill_number_bill) + " " + (index + 1),
                        subtitle = stringResource(id = R.string.bill_number_bill_no) + " " + item.bill_number,
                        amount = stringResource(id = R.string.bill_number_paid) + ": " + MoneyFormatter.formatMoney(item.total ?: 0),
                        date = DateFormatter.formatDate(item.time_at ?: 0, "yyyy-MM-dd HH:mm"),
                        refunded = item.type == "refund",
                        enabled = selectIndex.value == index,
                        onSelect = {
                            selectIndex.value = index
                        }
                    )
                }
            }
        }
    )
}


/**
 * The enabled parameter means selected here. It is handed to ClickableSheet as selected and
 * switches the label and amount between the primary color and white.
 */
@Composable
fun OrderSelectBillItem(
    label: String,
    subtitle: String? = null,
    amount: String? = null,
    date: String? = null,
    enabled: Boolean,
    refunded: Boolean = false,
    onSelect: () -> Unit
) {
    ClickableSheet(
        modifier = Modifier
            .fillMaxWidth()
            .height(68.dp),
        selected = enabled,
        onClick = { onSelect() }
    ) {
        Row(
            modifier = Modifier
                .padding(horizontal = 20.dp)
                .padding(vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // A fixed 200dp width keeps the label column aligned across rows. The weighted Row
            // below gets whatever width remains.
            Column(
                modifier = Modifier.width(200.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp),
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = label,
                    style = AppTypography.bodyStyle().copy(
                        color = if (enabled) AppColors.primary() else Color.White
                    )
                )
                // Subtitle, amount and date are each drawn only when non-null and non-empty. The
                // dialog above always builds all three, so the check only matters for other
                // callers.
                if (!subtitle.isNullOrEmpty()) {
                    Text(
                        text = subtitle,
                        style = AppTypography.captionStyle().copy(color = AppColors.textSecondary())
                    )
                }
            }

            // Takes the width left after the 200dp column. Inside it, the optional badge sits
            // first and the weighted column pushes amount and date to the right edge.
            Row(
                modifier = Modifier.weight(1f),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start) {
                // Only refunded bills get the badge. Because it precedes the weighted column, it
                // narrows the space left for amount and date.
                if(refunded){
                    Box(
                        modifier = Modifier
                            .height(28.dp)
                            .clip(AppShapes.badgeShape())
                            .background(color = AppColors.badgeBackground()),
                        contentAlignment = Alignment.Center
                    ) {
                        Text(
                            modifier = Modifier
                                .padding(horizontal = 8.dp),
                            text = stringResource(id = R.string.bill_number_refunded),
                            style = AppTypography.labelStyle().copy(color = AppColors.badgeText())
                        )
                    }
                }

                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(4.dp),
                    horizontalAlignment = Alignment.End
                ) {
                    // Uses the same selected-versus-white color rule as the label, so both texts
                    // change together when selection moves.
                    if (!amount.isNullOrEmpty()) {
                        Text(
                            text = amount,
                            style = AppTypography.bodyStyle().copy(
                                color = if (enabled) AppColors.primary() else Color.White
                            )
                        )
                    }
                    if (!date.isNullOrEmpty()) {
                        Text(
                            text = date,
                            style = AppTypography.captionStyle().copy(color = AppColors.textSecondary())
                        )
                    }
                }
            }

        }
    }
}

/**
 * Draws an 80dp-high bottom bar whose single confirm button is aligned to the end. enabled
 * defaults to true and is forwarded to CommonButton unchanged. onClick is passed straight through,
 * so the caller's lambda decides which index is reported.
 */
@Composable
fun OrderSelectBillBottomView(onConfirm: () -> Unit, enabled: Boolean = true) {
    Row(
        modifier = Modifier
            .padding(horizontal = 20.dp)
            .fillMaxWidth()
            .height(80.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp, Alignment.End),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        CommonButton(
            backgroundColor = AppColors.primary(),
            modifier = Modifier
                .widthIn(min = 100.dp)
                .height(40.dp)
                .clip(AppShapes.buttonShape()),
            contentPadding = Modifier.padding(horizontal = 12.dp),
            text = stringResource(id = R.string.common_confirm),
            textStyle = AppTypography.buttonStyle().copy(color = Color.White),
            enabled = enabled,
            textPadding = PaddingValues(horizontal = 8.dp),
            onClick = onConfirm
        )
    }
}
