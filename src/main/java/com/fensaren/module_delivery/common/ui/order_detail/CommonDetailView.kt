/*
 * Draws one row of order details, with optional icons and a label on the left and a right-aligned
 * value on the right, all taken from a CommonOrderDetailInfoItem. It also draws a panel heading in
 * the title typography. The two functions share no state and can be called in any order.
 */
package com.fensaren.module_delivery.common.ui.order_detail

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import theme.AppColors
import theme.AppTypography

@Composable
fun CommonOrderDetailRow(
    data: CommonOrderDetailInfoItem
) {
    // Normal rows use 14sp, with W400 for the label and W500 for the value; a highlighted row
    // changes this to 18sp and W600 for both.
    var fontSize: TextUnit = 14.sp
    var labelWeight = FontWeight.W400
    var valueWeight = FontWeight.W500

    if (data.isHighlight) {
        fontSize = 18.sp
        labelWeight = FontWeight.W600
        valueWeight = FontWeight.W600
    }
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(20.dp),
        verticalAlignment = Alignment.Top
    ) {
        // The label group has a fixed height of 20dp, the same as the icon size.
        Row(
            modifier = Modifier.height(20.dp),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Each icon is drawn only when its drawable id is non-null, so a row can show zero,
            // one or two icons.
            data.labelImage1?.let { Image(painter = painterResource(it), null, Modifier.size(20.dp)) }
            data.labelImage2?.let { Image(painter = painterResource(it), null, Modifier.size(20.dp)) }
            Text(
                text = data.label,
                color = AppColors.textSecondary(),
                fontSize = fontSize,
                fontWeight = labelWeight
            )
        }
        // weight(1f) gives the value all the width left after the label group and the 20dp gap; a
        // null value shows "-", and a null valueColor uses the primary text color.
        Text(
            text = data.value ?: "-",
            modifier = Modifier.weight(1f),
            color = data.valueColor ?: AppColors.textPrimary(),
            fontSize = fontSize,
            fontWeight = valueWeight,
            textAlign = TextAlign.End
        )
    }
}

@Composable
fun CommonOrderPanelTitle(title: String) {
    Text(
        text = title,
        style = AppTypography.titleStyle().copy(color = AppColors.textPrimary())
    )
}
