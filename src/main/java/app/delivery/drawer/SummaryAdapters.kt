package app.delivery.drawer

import androidx.compose.runtime.Composable
import com.fensaren.module_delivery.common.ui.order_detail.SummaryInfoGridItem

/** A summary grid cell whose label is called title. */
internal fun SummaryInfoGridItem(
    title: String,
    value: String,
    isBold: Boolean = false,
    allowCopy: Boolean = false,
): SummaryInfoGridItem = SummaryInfoGridItem(label = title, value = value, isBold = isBold, allowCopy = allowCopy)

/** The summary grid over [items]. */
@Composable
internal fun SummaryInfoGridView(items: List<SummaryInfoGridItem>) =
    com.fensaren.module_delivery.common.ui.order_detail.SummaryInfoGridView(summaryInfoGridItems = items)
