package com.fensaren.module_home.change_schedule.shift_detail.view

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.SubcomposeLayout
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.data.checkout.model.PayDeviceListItemModel
import com.fensaren.module_common.ui.view.NewButtonArrangement
import com.fensaren.module_common.ui.view.NewCommonDialog
import com.fensaren.module_home.R
import com.fensaren.module_home.change_schedule.view_model.ShiftViewModel

@Composable
private fun SunbayDevicesView(onClose: () -> Unit) {
    val shiftViewModel: ShiftViewModel = viewModel()

    NewCommonDialog(
        canceledOnTouchOutside = true,
        title = stringResource(R.string.payment_all_devices),
        noNeedCancelBtn = true,
        confirmText = null,
        cancelText = null,
        iconRes = null,
        buttonArrangement = NewButtonArrangement.None,
        onCancel = onClose,
        content = {
            LazyColumn(modifier = Modifier) {
                item {
                    SunbayDevicesViewItems(shiftViewModel)
                }
            }
        }
    )
}

/**
 * 设备列表区：一行尽可能多地显示，放不下时在末尾显示更多按钮，点击触发 onOverflowClick。
 *
 * 使用 [SubcomposeLayout] 在同一测量轮里完成「子项测量 + 布局 + 溢出判定」。
 */
@Composable
private fun SunbaySettlementDeviceOverflowRow(
    items: List<PayDeviceListItemModel>,
    onOverflowClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // No items means no row and no more chip.
    if (items.isEmpty()) return
    SubcomposeLayout(modifier = modifier) { constraints ->
        val maxW = constraints.maxWidth
        // Zero the minimums so a tight parent constraint cannot stretch each device item or the
        // more icon; they are measured at their own size.
        val inner = constraints.copy(minWidth = 0, minHeight = 0)
        val itemPlaceables = subcompose("device_items") {
            SunbaySettlementDeviceFlowRow(items, modifier = Modifier)
        }.map { it.measure(inner) }

        val morePlaceable = subcompose("more") {
            Box(modifier = Modifier.clickable(onClick = onOverflowClick)) {
                MasksImageMoreView(
                    iconUrl = "https://cdn.example/global_payment/more_icon.png",
                    forceShow = true,
                    modifier = Modifier.size(30.dp),
                )
            }
        }.first().measure(inner)
        val moreW = morePlaceable.width

        val sumW = itemPlaceables.sumOf { it.width }
        // Worked example: maxW 300, item widths 100,100,100,50 (sum 350), moreW 30. This keeps two
        // items (230 fits, 330 does not) and shows the chip.
        val (visibleCount, showMoreChip) = if (sumW <= maxW) {
            items.size to false
        } else {
            var acc = 0
            var k = 0
            while (k < itemPlaceables.size) {
                acc += itemPlaceables[k].width
                // Each kept item must still leave room for the chip after it.
                if (acc + moreW > maxW) break
                k++
            }
            k to true
        }

        val chosen = itemPlaceables.take(visibleCount)
        val contentH =
            chosen.maxOfOrNull { it.height } ?: 0
        // The chip's height only counts when the chip is placed.
        val chipH = if (showMoreChip) morePlaceable.height else 0
        val totalH = maxOf(contentH, chipH)

        // The row always takes the full max width, even when the items are narrower.
        layout(maxW, totalH) {
            var x = 0
            chosen.forEach { p ->
                p.placeRelative(x, (totalH - p.height) / 2)
                x += p.width
            }
            if (showMoreChip) {
                val extra = maxW - x
                // Kept items always leave at least moreW, so this falls back only when maxW <
                // moreW, pinning the chip at 0.
                val moreX = if (extra >= moreW) {
                    x
                } else {
                    (maxW - moreW).coerceAtLeast(0)
                }
                morePlaceable.placeRelative(moreX, (totalH - morePlaceable.height) / 2)
            }
        }
    }
}
