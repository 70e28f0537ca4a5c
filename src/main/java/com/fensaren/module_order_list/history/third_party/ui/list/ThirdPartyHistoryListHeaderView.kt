/*
 * Draws the 48dp header bar of the third-party order history table: a horizontally scrollable
 * strip of seven column titles, followed by a fixed empty cell at the end. The caller supplies the
 * ScrollState, so the titles move only when that state scrolls. Passing the same state the table
 * rows use keeps each heading over its column. Each title's width comes from ItemSizes by its
 * column index.
 */
package com.fensaren.module_order_list.history.third_party.ui.list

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
import theme.AppColors
import theme.AppTypography
import ui.sizes.ItemSizes

@Composable
fun ThirdPartyHistoryListHeaderView(scrollState: ScrollState) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(48.dp)
            .background(AppColors.headerBackground())
            .padding(start = 16.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // weight(1f) gives the scrolling strip only the width left after the 56dp trailing cell,
        // so that cell stays in view while the titles scroll.
        Row(
            modifier = Modifier
                .fillMaxHeight()
                .weight(1f)
                .horizontalScroll(scrollState),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Order matters here: index 0 is "#" and index 6 is the server column. Each index
            // picks its width through ItemSizes.getItemSize, so reordering this list changes which
            // width each heading gets.
            listOf(
                "#",
                stringResource(id = R.string.tips_date_time),
                stringResource(id = R.string.table_meal_number),
                stringResource(id = R.string.delivery_order_source),
                stringResource(id = R.string.order_list_header_status),
                stringResource(id = R.string.history_list_amount),
                stringResource(id = R.string.server),
            ).forEachIndexed { index, header ->
                Text(
                    text = header,
                    modifier = Modifier.width(ItemSizes.getItemSize(index)),
                    color = Color.White,
                    textAlign = TextAlign.Start,
                    style = AppTypography.header()
                )
            }
        }
        // Empty cell reserving 56dp at the end of the header
        Text(
            text = "", modifier = Modifier
                .width(56.dp)
                .fillMaxHeight(), textAlign = TextAlign.Start
        )

    }
}
