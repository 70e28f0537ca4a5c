/*
 * Lays out one customer-display cart line as a single top-aligned row: an optional picture, a
 * weighted text column, then the quantity and the price. Every padding, size and font size goes
 * through getScaleValue before becoming dp or sp. The price and the option text arrive already
 * formatted and are drawn without change.
 */
package com.fensaren.module_order.common.view

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.rememberAsyncImagePainter
import com.fensaren.hardware.screen2.getScaleValue
import theme.AppColors2

/**
 * One cart line on the customer display: picture (none for an empty URL), name, "x quantity",
 * the line's price, then the chosen options and the remark when there are any. Sizes follow the
 * customer display's scale (getScaleValue).
 */
@Composable
fun cdsOrderItemView(
    image: String?,
    name: String?,
    quantity: Int,
    price: String,
    options: String,
    remark: String?,
) {
    // Top alignment keeps the quantity and price level with the name while options and remark add
    // lines below it.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = getScaleValue(8).dp),
        horizontalArrangement = Arrangement.spacedBy(getScaleValue(12).dp),
        verticalAlignment = Alignment.Top
    ) {
        // A null or empty URL drops the picture entirely, with no placeholder, so the text column
        // moves to the left edge.
        if (!image.isNullOrEmpty()) {
            // The background colour shows in the scaled square until the image loads; Crop fills
            // the square.
            Image(
                painter = rememberAsyncImagePainter(image),
                contentDescription = null,
                contentScale = ContentScale.Crop,
                modifier = Modifier
                    .size(getScaleValue(56).dp)
                    .clip(RoundedCornerShape(getScaleValue(8).dp))
                    .background(AppColors2.background())
            )
        }
        // weight(1f) gives the column whatever width the picture, quantity and price leave, so
        // long names wrap instead of pushing the price out.
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(getScaleValue(4).dp)) {
            Text(
                text = name ?: "",
                style = TextStyle(color = AppColors2.textPrimary(), fontSize = getScaleValue(18).sp, fontWeight = FontWeight.W500)
            )
            // options is non-null; an empty string hides the row.
            if (options.isNotEmpty()) {
                Text(text = options, style = TextStyle(color = AppColors2.textSecondary(), fontSize = getScaleValue(14).sp))
            }
            // A null or empty remark is not shown.
            if (!remark.isNullOrEmpty()) {
                Text(text = remark, style = TextStyle(color = AppColors2.textSecondary(), fontSize = getScaleValue(14).sp))
            }
        }
        // The quantity is printed as given, for example 3 becomes "x3"; zero or negative values
        // are not checked.
        Text(
            text = "x$quantity",
            style = TextStyle(color = AppColors2.textPrimary(), fontSize = getScaleValue(16).sp)
        )
        // The price text is shown as passed in, so the caller does the formatting.
        Text(
            text = price,
            style = TextStyle(color = AppColors2.textPrimary(), fontSize = getScaleValue(18).sp, fontWeight = FontWeight.W500)
        )
    }
}
