/*
 * Draws a full-width, 40dp-high row of two equally weighted buttons spaced 12dp apart: an optional
 * outlined cancel button and a filled confirm button. The confirm button switches to the disabled
 * color and ignores taps when confirmEnabled is false. Neither button shows a press indication,
 * and both labels come from string resource IDs.
 */
package com.fensaren.module_common.ui.view

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.fensaren.module_common.R
import com.fensaren.module_common.ext.clickableNoIndication
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography

@Composable
fun CommonCombineButtons(
    modifier: Modifier = Modifier,
    showCancel: Boolean = true,
    cancelTextRes: Int = R.string.common_cancel,
    confirmTextRes: Int = R.string.common_confirm,
    confirmEnabled: Boolean = true,
    onCancel: () -> Unit = {},
    onConfirm: () -> Unit
) {
    // When showCancel is false, the confirm Box is the only weighted child, so it takes the full
    // width of the row.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .height(40.dp),
        horizontalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.Top
    ) {
        if (showCancel) {
            // Cancel has no enabled flag, and onCancel defaults to a no-op, so a tap does nothing
            // unless a handler is passed.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight()
                    .border(1.dp, AppColors2.primaryColor(), AppShapes.buttonShape())
                    .clickableNoIndication { onCancel() },
                contentAlignment = Alignment.Center
            ) {
                // The label uses the same primary color as the border, so the outlined button
                // reads as one color.
                Text(
                    text = stringResource(cancelTextRes),
                    style = AppTypography.buttonText().copy(color = AppColors2.primaryColor()),
                )
            }
        }

        // Taps are still received while the button is disabled; the lambda returns early, so
        // onConfirm runs only when confirmEnabled is true. The label stays white in both states.
        Box(
            modifier = Modifier
                .weight(1f)
                .fillMaxHeight()
                .background(if (confirmEnabled) AppColors2.primaryColor() else AppColors2.disabledColor(), AppShapes.buttonShape())
                .clickableNoIndication { if(!confirmEnabled) return@clickableNoIndication; onConfirm() },
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = stringResource(confirmTextRes),
                style = AppTypography.buttonText().copy(color = Color.White),
            )
        }
    }
}
