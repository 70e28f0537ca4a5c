/*
 * Holds the shared pieces of a bill panel: a title text, a label/value row and a dashed divider.
 * The row spans the full width, with the label at the start and the value text at the end. A
 * content slot, when given, takes the value text's place. isLarge switches both texts to a larger
 * size and heavier weight.
 */
package ui.bill

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.fensaren.module_common.ui.view.CommonDashDivider

import theme.AppColors
import theme.AppColors2

@Composable
fun CommonBillPanelTitle(
    title: String
) {
    Text(
        text = title,
        color = AppColors.titleColor(),
        fontSize = 14.sp
    )
}

@Composable
fun CommonBillDetailRow(
    label: String,
    value: String? = null,
    isLarge: Boolean = false,
    verticalAlignment: Alignment.Vertical = Alignment.Top,
    content: @Composable (() -> Unit)? = null
) {
    // Label and value share one size, for example 12sp when isLarge is false.
    val fontSize = if (isLarge) 14.sp else 12.sp
    // By default the label (W400) is lighter than the value (W500); when isLarge is true both use
    // W600, so the contrast is lost.
    val fontWeight1 = if (isLarge) FontWeight.W600 else FontWeight.W400
    val fontWeight2 = if (isLarge) FontWeight.W600 else FontWeight.W500
    // SpaceBetween pushes the value to the end edge, and the default Top alignment keeps a wrapped
    // value level with the label's first line.
    Row(
        Modifier
            .fillMaxWidth(),
        verticalAlignment = verticalAlignment,
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        Text(
            text = label,
            color = AppColors2.labelColor(),
            fontSize = fontSize,
            fontWeight = fontWeight1
        )
        // A given content slot replaces the value entirely: value is ignored, with no "-" fallback
        // and no start padding.
        if (content != null) {
            content()
        } else {
            // The 20dp start padding keeps a gap between a long value and the label.
            Text(
                text = value ?: "-",
                modifier = Modifier.padding(start = 20.dp),
                color = AppColors2.valueColor(),
                fontSize = fontSize,
                fontWeight = fontWeight2
            )
        }
    }
}

@Composable
fun CommonBillDetailDivider() {
    // Adds 16dp above and below the dashed line to separate panel sections.
    CommonDashDivider(Modifier.padding(vertical = 16.dp))
}
