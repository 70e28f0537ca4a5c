/*
 * Draws a rounded, outlined tag chip holding a name and, when the amount is nonzero, a formatted
 * amount after it. Selection swaps the white background and plain border for theme selection
 * colors, while the name's color is picked from the highlighted, selected or regular text color.
 * Both parts are built into one annotated string, so a single Text lays them out.
 */
package com.fensaren.module_common.ui.view

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography
import app.common.util.MoneyFormatter

@Composable
fun CommonBorderTagItem(
    name: String,
    amount: Long = 0,
    selected: Boolean = false,
    highlighted: Boolean = false
) {
    // Clip and border use the same AppShapes.small() shape, so the fill and the 0.5dp outline
    // share corners; the 32dp minimum width keeps a short name from producing a tiny chip.
    Box(
        modifier = Modifier
            .widthIn(min = 32.dp)
            .wrapContentHeight()
            .clip(AppShapes.small())
            .background(
                color = if (selected) AppColors2.selectedBackground() else Color.White
            )
            .border(
                width = 0.5.dp,
                color = if (selected) AppColors2.accent() else AppColors2.border(),
                shape = AppShapes.small()
            ),
        contentAlignment = Alignment.Center
    ) {
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            val nameStyle = buildAnnotatedString {
                withStyle(
                    style = SpanStyle(
                        color = when {
                            // Branch order gives highlighted priority, so a tag that is both
                            // highlighted and selected shows the highlight color.
                            highlighted -> AppColors2.highlight()
                            selected -> AppColors2.accent()
                            else -> AppColors2.textRegular()
                        }
                    )
                ) {
                    append(name)
                }

                // 添加金额部分（如果需要）
                if (amount != 0L) {
                    // The amount span keeps the textStrong color whatever the state; only zero is
                    // skipped, so negative amounts still show.
                    withStyle(
                        style = SpanStyle(
                            color = AppColors2.textStrong()
                        )
                    ) {
                        // 在名称和金额之间添加一些空格分隔
                        append("  ")
                        append(MoneyFormatter.formatMoney(amount))
                    }
                }
            }
            // Padding on the Text places the 8dp by 4dp inner spacing inside the border.
            Text(
                text = nameStyle,
                modifier = Modifier
                    .padding(horizontal = 8.dp, vertical = 4.dp),
                style = AppTypography.caption()
            )
        }
    }
}
