/*
 * Draws the header bar of the in-store order history table. Eight column titles sit in a row that
 * scrolls sideways with the caller's ScrollState, and each title takes its width from
 * OrderListDimens by column index. A caller can pass the same state to rows using those widths so
 * titles stay over their columns. A blank fixed-width cell sits after the scrolling part.
 */
package com.fensaren.module_order_list.history.in_store.ui.list

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.fensaren.module_order_list.R
import com.fensaren.module_order_list.detail.view_model.OrderDetailViewModel
import dimens.OrderListDimens
import theme.AppColors
import theme.AppTypography

@Composable
fun OrderHistoryListHeaderView(scrollState: ScrollState, viewModel: OrderDetailViewModel) {
    // The outer row is 48 dp tall with a 16 dp start inset; both children fill its height, so the
    // top alignment has little effect.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(48.dp)
            .background(AppColors.headerBackground())
            .padding(start = 16.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // weight(1f) gives this row all the width left after the 56 dp cell, so only the titles
        // scroll and the trailing cell stays pinned at the end.
        Row(
            modifier = Modifier
                .fillMaxHeight()
                .weight(1f)
                .horizontalScroll(scrollState),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // 定义表头列表
            val headers = listOf(
                "#",
                stringResource(R.string.order_list_header_order_time),
                stringResource(R.string.table_meal_number),
                stringResource(R.string.print_order_types),
                stringResource(R.string.order_list_header_status),
                stringResource(R.string.history_list_amount),
                stringResource(R.string.order_list_header_payment_method),
                stringResource(R.string.server),
            )

            // 遍历表头列表，将表头放到对应的位置
            for ((index, header) in headers.withIndex()) {
                // Widths are looked up by position, so the header order must match columnWidth's
                // column order: index 0 is "#", and index 7 is the server column.
                Text(
                    modifier = Modifier.width(OrderListDimens.columnWidth(index)),
                    text = header,
                    color = Color.White,
                    style = AppTypography.headerTextStyle(),
                    textAlign = TextAlign.Start,
                )
            }
        }

        // This empty text serves as a 56 dp spacer outside the scrolled area, keeping space free
        // to the right of the columns.
        Text(
            text = "",
            modifier = Modifier
                .width(56.dp)
                .fillMaxHeight(),
            textAlign = TextAlign.Start
        )
    }
}
