/*
 * Shows one transaction's details in a bottom drawer built with Jetpack Compose.
 * TransactionDetailDrawer gets a TransactionTipsViewModel, asks it to load the detail for the
 * given id, then reads pageLoadState to choose a loading view, the detail view or an empty
 * placeholder. TransactionDetailView reads the loaded model and stacks, in a scrolling column, the
 * amount and tips header, then payment info, refund info when present, order info and a total
 * line. Every labelled line goes through TransactionDetailRow, and each info section draws its own
 * dashed divider after its content.
 */
package order.transaction.detail

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel

import app.common.util.MoneyFormatter
import app.datacache.OrderTypeLabels
import app.orderlist.ui.OrderListEmptyView
import app.payment.PayChannelFormatter
import app.theme.AppColors
import app.theme.AppTypography
import app.transaction.view.TransactionStatusTag
import app.util.DateFormatter

import com.fensaren.data.order.model.transaction.OrderTransactionDetailModel
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_common.ui.view.CommonDashDivider
import com.fensaren.module_common.ui.view.CommonDrawer
import com.fensaren.module_common.ui.view.CommonVerticalDivider
import com.fensaren.module_common.ui.view.LoadingView
import com.fensaren.module_order_list.R
import com.fensaren.module_order_list.transaction.TransactionTipsViewModel

/**
 * Order section: the order type row appears only when order_type is non-null, and the table row
 * merges the table number with the pick-up code.
 */
@Composable
private fun OrderInfoView(model: OrderTransactionDetailModel) {
    Column(
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = stringResource(R.string.order_info),
            style = AppTypography.sectionTitle()
                .copy(color = AppColors.textPrimary())
        )
        TransactionDetailRow(
            label = stringResource(R.string.order_id),
            value = model.order_id,
        )
        TransactionDetailRow(
            label = stringResource(R.string.bill_number_bill_no),
            value = model.bill_number,
        )
        model.order_type?.let { orderType ->
            TransactionDetailRow(
                label = stringResource(R.string.order_type),
                value = OrderTypeLabels.orderTypeLabel(orderType, isGiftCard = model.is_gift_card == true),
            )
        }

        // Builds the table text. Table "A3" with pick-up code "12" gives "A3(#12)", a blank table
        // with code "12" gives "#12", and "A3" with a blank code gives "A3".
        val tableInfo = StringBuilder()
        val tableNum = model.table_num
        if (tableNum.isNullOrBlank()) {
            val pickUpCode = model.pick_up_code
            if (!pickUpCode.isNullOrBlank()) {
                tableInfo.append("#").append(pickUpCode)
            }
        } else {
            tableInfo.append(tableNum)
            val pickUpCode = model.pick_up_code
            if (!pickUpCode.isNullOrBlank()) {
                tableInfo.append("(#").append(pickUpCode).append(")")
            }
        }
        // When both table number and pick-up code are blank, the builder stays empty and the row
        // is left out.
        if (tableInfo.isNotEmpty()) {
            TransactionDetailRow(
                label = stringResource(R.string.table_meal_number),
                value = tableInfo.toString(),
            )
        }
    }

    // The divider sits after the Column rather than inside it, so it is laid out by the caller's
    // column as a separator between sections.
    CommonDashDivider(
        color = AppColors.divider(),
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 24.dp),
    )
}

@Composable
private fun PaymentInfoView(model: OrderTransactionDetailModel) {
    Column(
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = stringResource(R.string.payment_info),
            style = AppTypography.sectionTitle()
                .copy(color = AppColors.textPrimary())
        )

        // A non-empty edcType is added in parentheses after the channel name, so edcType "X" gives
        // "<channel>(X)". A null or empty value adds nothing.
        val edcSuffix = if (model.edcType?.isNotEmpty() == true) "(${model.edcType})" else ""
        TransactionDetailRow(
            label = stringResource(R.string.order_payment_method),
            value = PayChannelFormatter.payChannelName(model.pay_channel, model.pay_sub_channel) + edcSuffix,
        )
        // The card row appears only when card_details is non-empty.
        if (model.card_details?.isNotEmpty() == true) {
            TransactionDetailRow(
                label = stringResource(R.string.payment_card_types),
                value = model.card_details ?: "-",
            )
        }
        // The auth code row appears only when the third-party info and its auth_code are both
        // present and non-empty.
        if (model.third_party_payment_info?.auth_code?.isNotEmpty() == true) {
            TransactionDetailRow(
                label = stringResource(R.string.auth_code),
                value = model.third_party_payment_info?.auth_code ?: "-",
            )
        }
        // The value is null and content is given, so the status tag takes the place of the value
        // text.
        TransactionDetailRow(
            label = stringResource(R.string.order_status),
            value = null,
            content = { TransactionStatusTag(model.status) }
        )
        // The pattern follows the device clock setting: "hh:mm a" gives a 12-hour time with an
        // AM/PM marker, and "HH:mm" gives a 24-hour time.
        TransactionDetailRow(
            label = stringResource(R.string.tips_checkout_time),
            value = DateFormatter.format(
                model.create_at,
                if (DateFormatter.is12Hour()) "yyyy-MM-dd hh:mm a" else "yyyy-MM-dd HH:mm"
            ),
        )
        if (model.cashier?.isNotEmpty() == true) {
            TransactionDetailRow(
                label = stringResource(R.string.server),
                value = model.cashier ?: "-",
            )
        }
    }

    CommonDashDivider(
        color = AppColors.divider(),
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 24.dp),
    )
}

/**
 * Refund section, shown only when the model carries refund_info. It has a status row and a
 * refund-time row formatted like the checkout time.
 */
@Composable
private fun RefundInfoView(info: OrderTransactionDetailModel.RefundInfo) {
    // Only an explicit true counts as success, so null is treated as failure. A failure with
    // err_msg "E" reads as failed text + ",  " + reason label + ": E". A failure with an empty or
    // null message shows only the failed text.
    val refundStatusValue = if (info.is_refunded_success == true) {
        stringResource(R.string.order_status_refunded)
    } else {
        stringResource(R.string.common_failed) + (if (info.err_msg?.isNotEmpty() == true) {
            ",  " + stringResource(R.string.permission_reason) + ": ${info.err_msg}"
        } else {
            ""
        })
    }

    Column(
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = stringResource(R.string.refund_info),
            style = AppTypography.sectionTitle()
                .copy(color = AppColors.textPrimary())
        )
        TransactionDetailRow(
            label = stringResource(R.string.order_status),
            value = refundStatusValue,
        )
        TransactionDetailRow(
            label = stringResource(R.string.bill_number_refund_time),
            value = DateFormatter.format(
                info.refunded_at,
                if (DateFormatter.is12Hour()) "yyyy-MM-dd hh:mm a" else "yyyy-MM-dd HH:mm"
            ),
        )
    }

    CommonDashDivider(
        color = AppColors.divider(),
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 24.dp),
    )
}

/**
 * Header row with a fixed 60dp height. Both columns have weight 1, so they split the width equally
 * when tips are shown. When MoneyFormatter.enabled is false, the divider and tips column are
 * skipped and the amount column fills the whole row.
 */
@Composable
private fun TransactionAmountAndTips(amount: Long, tips: Long) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        modifier = Modifier
            .fillMaxWidth()
            .height(60.dp),
    ) {
        // 金额
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.SpaceBetween,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                text = stringResource(R.string.bill_checkout),
                style = AppTypography.caption()
                    .copy(color = AppColors.textCaption())
            )
            Text(
                text = MoneyFormatter.formatMoney(amount),
                style = AppTypography.amount()
                    .copy(color = AppColors.textPrimary())
            )
        }

        if (MoneyFormatter.enabled) {
            CommonVerticalDivider(
                color = AppColors.verticalDivider(),
                modifier = Modifier.height(40.dp),
            )

            // 小费
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.SpaceBetween,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(
                    text = stringResource(R.string.tips_xiaofei),
                    style = AppTypography.caption()
                        .copy(color = AppColors.textCaption())
                )
                // Tips of zero or less show "-" instead of a formatted amount.
                Text(
                    text = if (tips > 0) MoneyFormatter.formatMoney(tips) else "-",
                    style = AppTypography.amount()
                        .copy(color = AppColors.textPrimary())
                )
            }
        }
    }
}

/**
 * Drawer entry point. The caller controls closing through onDismissRequest, since visible is
 * always passed as true here.
 */
@Composable
fun TransactionDetailDrawer(
    transactionId: String,
    onDismissRequest: () -> Unit,
) {
    // viewModel() returns the instance scoped to the current ViewModelStoreOwner, so
    // recompositions keep the same loaded state.
    val viewModel: TransactionTipsViewModel = viewModel()
    // Keyed on transactionId, so the fetch runs again only when the id changes. An empty id skips
    // the fetch and leaves the view model's existing state in place.
    LaunchedEffect(transactionId) {
        if (transactionId.isNotEmpty()) {
            viewModel.getTransactionDetail(transactionId)
        }
    }

    CommonDrawer(
        visible = true,
        onDismissRequest = onDismissRequest,
        height = 500.dp,
        title = stringResource(R.string.order_detail),
        false,
        content = {
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // pageLoadState is read during composition, so changes made by the view model
                // recompose this branch. Any state other than the three handled here draws
                // nothing.
                val loadState = viewModel.pageLoadState
                when (loadState) {
                    LoadState.Loading -> {
                        LoadingView()
                    }

                    LoadState.Completed -> {
                        // The state value may still be null; TransactionDetailView then returns
                        // early and the drawer body stays blank.
                        TransactionDetailView(model = viewModel.transactionDetailState.value)
                    }

                    LoadState.Error -> {
                        OrderListEmptyView.EmptyContent(textRes = R.string.common_no_data_yet)
                    }

                    else -> {}
                }
            }
        }
    )
}

/**
 * Draws the label on the left and the value or custom content on the right. SpaceBetween pushes
 * the right side to the far edge, and the vertical parameter sets how the two align when their
 * heights differ.
 */
@Composable
fun TransactionDetailRow(
    label: String,
    value: String? = null,
    vertical: Alignment.Vertical = Alignment.Top,
    content: @Composable (() -> Unit)? = null,
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = vertical,
    ) {
        Text(
            text = label,
            color = AppColors.textLabel(),
            fontSize = 16.sp,
            fontWeight = FontWeight.W400,
        )

        // invoke() returns Unit, which is non-null, so the elvis branch runs only when content is
        // null. Then the value text is drawn, with "-" when value is null.
        content?.invoke()?:run {
            Text(
                text = value ?: "-",
                color = AppColors.textPrimary(),
                fontSize = 16.sp,
                fontWeight = FontWeight.W500,
            )
        }
    }
}

/**
 * A null model renders nothing at all, not even the padded container.
 */
@Composable
fun TransactionDetailView(model: OrderTransactionDetailModel?) {
    if (model == null) return

    // The padding is applied before verticalScroll, so the 20dp inset stays fixed while the
    // content scrolls inside it.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(20.dp)
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Missing tips become 0L, which the header then shows as "-".
        TransactionAmountAndTips(
            amount = model.amount,
            tips = model.tips?.amount ?: 0L
        )

        CommonDashDivider(
            color = AppColors.divider(),
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 24.dp),
        )

        PaymentInfoView(model)

        // The section order is payment, then refund if any, then order. Each one appends its own
        // trailing divider, so the total row follows the order section's divider.
        model.refund_info?.let { RefundInfoView(it) }

        OrderInfoView(model)

        Row(
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.SpaceBetween,
            modifier = Modifier.fillMaxWidth()
        ) {
            // Total
            Text(
                text = stringResource(R.string.common_total),
                style = AppTypography.sectionTitle().copy(color = AppColors.textPrimary())
            )
            // The total line formats total_amount, a different field from the amount shown in the
            // header.
            Text(
                text = MoneyFormatter.formatMoney(model.total_amount),
                style = AppTypography.sectionTitle().copy(color = AppColors.textPrimary())
            )
        }
    }
}
