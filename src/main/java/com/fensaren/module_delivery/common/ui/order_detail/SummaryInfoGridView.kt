/*
 * Renders a list of label/value pairs as a two-column lazy grid for an order's summary. Items fill
 * the grid row by row, so even indexes land in the left column and odd indexes in the right, and
 * each column gets its own label width. Each cell shows the label, then a one-line value, then a
 * copy button for items that allow it. Tapping that button puts the value on the clipboard and
 * shows a success toast. No state is kept here; everything comes from the list passed in.
 */
package com.fensaren.module_delivery.common.ui.order_detail

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.blankj.utilcode.util.ClipboardUtils
import com.fensaren.module_common.R
import theme.AppColors
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography
import app.common.util.ToastHelper
import app.ui.button.CommonButton

/**
 * Takes the items in display order; an empty list draws only the padded background. Item i goes to
 * column i % 2, so index 3 is the right cell of the second row. Left-column cells get a 380dp row
 * width and a 100dp label; right-column cells leave the width unspecified and use a 120dp label.
 */
@Composable
fun SummaryInfoGridView(summaryInfoGridItems: List<SummaryInfoGridItem>) {
    // Fixed(2) splits the width left after the 20dp side padding and the 20dp gap into two equal
    // columns. Rows are 16dp apart, and the grid scrolls vertically on its own when items exceed
    // its height.
    LazyVerticalGrid(
        columns = GridCells.Fixed(2),
        modifier = Modifier
            .fillMaxSize()
            .background(AppColors.background())
            .padding(horizontal = 20.dp, vertical = 16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalArrangement = Arrangement.spacedBy(20.dp),
        content = {
            itemsIndexed(summaryInfoGridItems) { index, item ->
                Row(
                    modifier = Modifier
                        .width(if (index % 2 == 0) 380.dp else Dp.Unspecified),
                    horizontalArrangement = Arrangement.spacedBy(20.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // Label
                    Text(
                        text = item.label,
                        modifier = Modifier.width(if (index % 2 == 0) 100.dp else 120.dp),
                        style = AppTypography.bodyMedium()
                            .copy(color = AppColors.textSecondary())
                    )

                    // Takes the space left after the label. Because the value uses fill = false, a
                    // short value keeps only its own width, so the copy button sits right after
                    // the text instead of at the far edge. A long value shrinks to the leftover
                    // space and ends in an ellipsis, which still leaves room for the button.
                    Row(
                        modifier = Modifier.weight(1f),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                        // Value
                        Text(
                            text = item.value,
                            modifier = Modifier.weight(1f, fill = false),
                            style = if (item.isBold) AppTypography.bodyMediumBold()
                                .copy(color = AppColors2.valueText())
                            else AppTypography.bodyMedium()
                                .copy(color = AppColors2.valueText()),
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1
                        )

                        // Copy button
                        if (item.allowCopy && item.value.isNotEmpty()) {
                            // Shown only when the item allows copying and has a non-empty value,
                            // so an empty field never offers a button that would copy nothing. The
                            // 8dp start padding keeps it apart from the value text.
                            Row(
                                modifier = Modifier
                                    .padding(start = 8.dp),
                                horizontalArrangement = Arrangement.Start,
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                // The button is outlined and transparent, with a fixed 20dp height
                                // so it fits beside one line of body text. The click copies
                                // item.value, not the label, and then confirms with a success
                                // toast.
                                CommonButton(
                                    modifier = Modifier
                                        .height(20.dp)
                                        .clip(AppShapes.small())
                                        .border(
                                            width = 1.dp,
                                            color = AppColors.primary(),
                                            shape = AppShapes.small()
                                        ),
                                    containerColor = Color.Transparent,
                                    text = stringResource(id = R.string.copy),
                                    textStyle = AppTypography.labelLarge().copy(color = AppColors.primary()),
                                    contentPadding = PaddingValues(horizontal = 8.dp),
                                    onClick = {
                                        ClipboardUtils.copyText(item.value)
                                        ToastHelper.instance.showSuccessRes(
                                            R.string.order_copy_success
                                        )
                                    }
                                )
                            }
                        }
                    }
                }
            }
        }
    )
}
