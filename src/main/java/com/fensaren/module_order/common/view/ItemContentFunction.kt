/*
 * Renders one row of an indexed list of extra options. The row looks up its ExtraModel by index,
 * asks the view model how many of its values are selected in the shared selection map, and shows
 * the name with that count. Comparing the model id with currentFirstVisibleId drives the
 * background, text colour, side bar and bottom divider together. Tapping the row only reports the
 * id through selectExtraOption.
 */
package com.fensaren.module_order.common.view

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.fensaren.export_db.entity.ExtraModel
import com.fensaren.module_common.ext.clickableNoIndication
import theme.AppColors2
import theme.AppTypography
import com.fensaren.module_common.ui.view.CommonVerticalDivider
import com.fensaren.module_order.common.view_model.OrderBaseViewModel

/**
 * Row of the extra option name list; the option whose section is currently
 * first visible is highlighted and marked with a vertical bar.
 */
internal class ItemContentFunction(
    private val items: List<ExtraModel>,
    private val viewModel: OrderBaseViewModel,
    private val selectExtraOptionMap: Map<String, SnapshotStateList<Pair<Int, Int>>>,
    private val currentFirstVisibleId: String,
    private val selectExtraOption: (String) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // index must be a valid position in items, otherwise the list lookup throws.
        val model = items[index]
        // Suffix with the number of selected values, e.g. " (2)"
        val s = viewModel.countSelectedExtra(
            model,
            selectExtraOptionMap,
        ).takeIf { it > 0 }?.let { " ($it)" } ?: ""
        Column(
            modifier = Modifier
                .fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Fixed 68dp cell. When the id equals currentFirstVisibleId the row gets
            // selectedBackground; otherwise it is plain white.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(68.dp)
                    .background(
                        (if (currentFirstVisibleId == model.id) AppColors2.selectedBackground() else Color.White),
                    )
                    .clickableNoIndication {
                        // Only reports the id. Any change in highlight must come from the caller
                        // passing a new currentFirstVisibleId.
                        selectExtraOption.invoke(model.id)
                    },
                contentAlignment = Alignment.TopStart,
            ) {
                // Name plus count suffix. With 2 selected values, "Size" shows "Size (2)"; with 0,
                // takeIf drops the count and it shows just "Size". The text is centred, limited to
                // two lines, and ellipsized beyond that.
                Text(
                    modifier = Modifier
                        .align(Alignment.Center)
                        .fillMaxWidth()
                        .padding(horizontal = 4.dp),
                    text = model.name + s,
                    textAlign = TextAlign.Center,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2,
                    style = AppTypography.bodyStyle()
                        .copy(
                            color = if (currentFirstVisibleId == model.id) AppColors2.primary() else AppColors2.textSecondary(),
                        ),
                )
                // The selected row draws a 4dp primary-coloured vertical bar, placed by the Box's
                // TopStart content alignment.
                if (currentFirstVisibleId == model.id) {
                    CommonVerticalDivider(
                        modifier = Modifier.width(4.dp),
                        color = AppColors2.primary(),
                        radius = 4.dp,
                    )
                }
            }
            // The 1dp bottom divider is drawn only for unselected rows, so the selected row has no
            // separator below it.
            if (currentFirstVisibleId != model.id) {
                Divider(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(1.dp),
                    color = AppColors2.divider(),
                )
            }
        }
    }
}
