/*
 * Builds a read-only, receipt-styled preview of a bill with its exempted fees, reading all data
 * from the shared BillViewModel and writing nothing back. It derives a title from the order type,
 * the bar-tab and table flags and the pick-up code. It then lists the dishes, grouped by seat or
 * by sub-order. A summary follows: the subtotal, one row per exempt fee, and a highlighted
 * negative exempt total. The card-payment flag selects card or regular amounts for every money
 * value, and a permission reason is appended when the view model holds one.
 */
package com.fensaren.module_checkout.ui.view.dialog

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.data.order.model.detail_v2.ext.isBarTabOrder
import com.fensaren.data.shop.model.getDeliveryPlatformName
import com.fensaren.module_checkout.model.calcSubtotal
import com.fensaren.module_checkout.model.groupBySeat
import com.fensaren.module_checkout.model.groupBySubOrderId
import com.fensaren.module_checkout.ui.view.BillInfoDishListItemView
import com.fensaren.module_checkout.view_model.BillViewModel
import com.fensaren.module_checkout.view_model.isCardPayment
import com.fensaren.module_common.R
import com.fensaren.module_common.ui.view.CommonDivider
import datacache.orderTypeLabel
import model.SummaryItem
import theme.AppColors
import theme.AppColors2
import theme.AppTypography
import app.common.util.MoneyFormatter

@Composable
fun TaxExemptDetailContent() {
    // viewModel() returns the instance scoped to the nearest ViewModelStoreOwner, so this content
    // reads the same bill state as other composables using BillViewModel in that owner.
    val viewModel: BillViewModel = viewModel()
    val billOrder = viewModel.billOrder

    // Falls back to an empty list, so the summary still gets its subtotal and total rows when the
    // bill has no exempt fees.
    val tempBillExemptFeeList = billOrder?.tempBillExemptFeeList ?: emptyList()
    val orderDetailV2 = viewModel.orderDetail.value
    // Used when the order detail has not loaded, so the label lookups below always receive a
    // non-null order type.
    val orderType = orderDetailV2?.orderType ?: "in-store"
    val defaultLabel = viewModel.defaultLabel
    val barTabLabel = viewModel.barTabLabel
    val pickUpCode = orderDetailV2?.pickUpCode
    val isTableOrder = orderDetailV2?.flag?.is_table_order == true
    val isBarTabOrder = orderDetailV2?.isBarTabOrder() ?: false
    // Table orders keep the default label; other orders show their delivery platform name, if any
    val resolvedLabel = when {
        // Branch order matters: an order that is both a bar tab and a table order gets the bar-tab
        // label. In the third branch, a platform name equal to the order type itself counts as no
        // platform name, giving null and leaving the title to the fallback below.
        isBarTabOrder -> barTabLabel
        isTableOrder -> defaultLabel
        getDeliveryPlatformName(
            orderType
        ) == orderType -> null
        else -> getDeliveryPlatformName(orderType)
    }
    // A null or empty resolved label falls back to the bar-tab string for bar tabs, otherwise to
    // orderTypeLabel(orderType); so an empty defaultLabel on a table order still yields a title.
    val orderTypeText = resolvedLabel?.takeIf { it.isNotEmpty() } ?: when {
        isBarTabOrder -> stringResource(R.string.bar_tab_bar_tab)
        else -> orderTypeLabel(orderType)
    }

    // Null only when there is no bill, which hides the whole dish section and its divider.
    val groupedDishes = if (billOrder != null) {
        if (viewModel.isGroupedBySeat()) {
            billOrder.dishList.groupBySeat()
        } else {
            billOrder.dishList.groupBySubOrderId()
        }
    } else {
        null
    }

    // Rows keep a fixed order: subtotal, then each exempt fee in list order, then the highlighted
    // exempt total. The total shows whatever exemptFeeSum returns for the same list and payment
    // mode, with a leading minus. It is null without a bill, which hides the summary section.
    val summaryItems = if (billOrder != null) {
        listOf(
            SummaryItem(
                label = stringResource(R.string.print_sub_total),
                value = MoneyFormatter.formatMoney(
                    billOrder.calcSubtotal(
                        isCardPayment = viewModel.isCardPayment()
                    )
                )
            )
        ) + tempBillExemptFeeList.map {
            SummaryItem(
                label = it.name.orEmpty(),
                value = MoneyFormatter.formatMoney(
                    if (viewModel.isCardPayment()) it.cardAmount ?: 0L else it.amount ?: 0L
                )
            )
        } + SummaryItem(
            label = stringResource(R.string.common_exempt_fee),
            value = "-" + MoneyFormatter.formatMoney(
                viewModel.exemptFeeSum(
                    tempBillExemptFeeList,
                    viewModel.isCardPayment()
                )
            ),
            highlight = true
        )
    } else {
        null
    }

    // Remembered so the scroll offset survives recomposition of this content.
    val scrollState = rememberScrollState()

    // Height is capped at 528dp; longer receipts scroll inside this column instead of growing the
    // dialog.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(max = 528.dp)
            .verticalScroll(scrollState),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Fixed 300dp receipt width, centred by the outer column, with 40dp of space above and
        // below.
        Column(
            modifier = Modifier
                .width(300.dp)
                .padding(horizontal = 0.dp, vertical = 40.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The serrated top image, the white body and the serrated bottom image at the end
            // stack into a torn-paper receipt shape; the images are decorative, so they carry no
            // content description.
            Image(
                painter = painterResource(id = R.drawable.ic_serrated_edge_top),
                contentDescription = null,
                modifier = Modifier.fillMaxWidth()
            )
            Column(
                modifier = Modifier
                    .background(Color.White)
                    .padding(horizontal = 12.dp, vertical = 20.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.Top
                ) {
                    // Example: orderTypeText "Pickup" with pickUpCode "12" reads "Pickup (#12)"; a
                    // null or empty code leaves just "Pickup".
                    Text(
                        text = buildString {
                            append(orderTypeText)
                            if (!pickUpCode.isNullOrEmpty()) {
                                append(" (#")
                                append(pickUpCode)
                                append(")")
                            }
                        },
                        style = AppTypography.title
                    )
                }

                if (groupedDishes != null) {
                    CommonDivider(
                        modifier = Modifier.padding(horizontal = 0.dp, vertical = 16.dp),
                        color = AppColors.divider
                    )

                    Column(
                        verticalArrangement = Arrangement.spacedBy(12.dp),
                        horizontalAlignment = Alignment.Start
                    ) {
                        // Group keys are not shown; dishes are flattened in the map's iteration
                        // order and then in list order within each group. Each dish gets three
                        // false flags, the bill status (or "created"), true, and a no-op click
                        // handler, so items are display-only.
                        groupedDishes.values.forEach { dishes ->
                            dishes.forEach { dish ->
                                BillInfoDishListItemView(
                                    false,
                                    false,
                                    false,
                                    dish,
                                    billOrder?.status ?: "created",
                                    true
                                ) { }
                            }
                        }
                    }
                }

                if (summaryItems != null) {
                    CommonDivider(
                        modifier = Modifier.padding(horizontal = 0.dp, vertical = 16.dp),
                        color = AppColors.divider
                    )

                    Column(
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                        horizontalAlignment = Alignment.Start
                    ) {
                        // The label takes all width left after the value column, which is at least
                        // 100dp, end-aligned and kept 12dp away. A highlighted row switches both
                        // label and value to bold.
                        summaryItems.forEach { item ->
                            Row(
                                horizontalArrangement = Arrangement.Center,
                                verticalAlignment = Alignment.Top
                            ) {
                                Row(
                                    modifier = Modifier.weight(1f),
                                    horizontalArrangement = Arrangement.Start,
                                    verticalAlignment = Alignment.Top
                                ) {
                                    Text(
                                        text = item.label,
                                        color = AppColors2.textSecondary,
                                        style = if (item.highlight) AppTypography.bodyBold else AppTypography.body
                                    )
                                }
                                Row(
                                    modifier = Modifier
                                        .padding(start = 12.dp)
                                        .widthIn(min = 100.dp),
                                    horizontalArrangement = Arrangement.End,
                                    verticalAlignment = Alignment.Top
                                ) {
                                    Text(
                                        text = item.value,
                                        color = AppColors2.textSecondary,
                                        style = if (item.highlight) AppTypography.bodyBold else AppTypography.body
                                    )
                                }
                            }
                        }
                    }
                }

                // The reason appears only when non-empty, below its own divider and prefixed with
                // the localized "permission reason" label.
                if (viewModel.permissionReason.value.isNotEmpty()) {
                    CommonDivider(
                        modifier = Modifier.padding(horizontal = 0.dp, vertical = 16.dp),
                        color = AppColors.divider
                    )
                    Text(text = stringResource(R.string.permission_reason) + ": " + viewModel.permissionReason.value)
                }
            }
            Image(
                painter = painterResource(id = R.drawable.ic_serrated_edge_bottom),
                contentDescription = null,
                modifier = Modifier.fillMaxWidth()
            )
        }
    }
}
