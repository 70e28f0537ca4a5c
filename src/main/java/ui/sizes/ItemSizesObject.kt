package ui.sizes

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** The column widths of the third-party order history list (header and rows share them). */
object ItemSizes {
    fun getItemSize(index: Int): Dp = ui.sizes.getItemSize(index).dp
}
