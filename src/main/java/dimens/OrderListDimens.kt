package dimens

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** The column widths of the in-store order history list (header and rows share them). */
object OrderListDimens {
    private val widths = listOf(160.dp, 120.dp, 140.dp, 140.dp, 160.dp, 120.dp, 200.dp, 140.dp, 140.dp)

    fun columnWidth(index: Int): Dp = widths.getOrElse(index) { 140.dp }
}
