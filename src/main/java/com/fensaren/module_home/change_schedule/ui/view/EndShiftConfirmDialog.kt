/*
 * Shows a confirmation dialog for ending a shift that compares expected cash with actual cash and
 * reports any shortfall or overage. The one composable works out the difference from its two Long
 * inputs. It then lays out a header with a close icon, two amount rows, a divider, an optional
 * difference row and a confirm button. It keeps no state of its own: visibility and both callbacks
 * come from the caller, so the caller must change visible to hide the dialog after either callback
 * fires.
 */
package com.fensaren.module_home.change_schedule.ui.view

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Divider
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.fensaren.module_common.ext.clickableNoIndication
import com.fensaren.module_common.ui.view.CommonCloseableDialog
import com.fensaren.module_home.R
import theme.AppColors
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography
import app.common.util.MoneyFormatter
import kotlin.math.abs

/**
 * Both amounts are raw Long values passed to MoneyFormatter as they are, and the difference is
 * recomputed from them on each recomposition.
 */
@Composable
fun EndShiftConfirmDialog(
    visible: Boolean,
    onDismiss: () -> Unit,
    onConfirmClick: () -> Unit,
    expectedCash: Long,
    actualCash: Long,
) {
    // A positive result means more cash than expected; for example, expected 10000 and actual
    // 10200 give +200.
    val difference = actualCash - expectedCash
    // This is only read when difference is non-zero, so zero never reaches the short/over label
    // choice.
    val isShort = difference < 0
    val shape = AppShapes.medium()

    // The dialog and the Column below both fix their width at 520.dp, so the content fills the
    // dialog exactly. Outside clicks are switched off here, which leaves the header icon as this
    // code's own way to call onDismiss.
    CommonCloseableDialog(
        modifier = Modifier.width(520.dp),
        visible = visible,
        onDismiss = onDismiss,
        closeOnOutsideClick = false,
        shape = shape,
    ) {
        // The background reuses AppShapes.medium(), the same shape given to the dialog, so the
        // surface colour follows the dialog's rounded corners.
        Column(
            modifier = Modifier
                .width(520.dp)
                .background(AppColors.surface(), AppShapes.medium()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Header
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(72.dp)
                    .background(AppColors.header()),
                contentAlignment = Alignment.Center,
            ) {
                // The title sits centered in the Box, and the close icon is aligned to CenterEnd
                // in the same Box, so the two overlap only if the title runs wide.
                Text(
                    text = stringResource(R.string.shift_confirm_end_shift),
                    color = Color.White,
                    fontSize = 24.sp,
                    fontWeight = FontWeight.Bold,
                )

                // Close Icon
                Icon(
                    painter = painterResource(com.fensaren.module_common.R.drawable.ic_close_svg),
                    contentDescription = "Close",
                    modifier = Modifier
                        .align(Alignment.CenterEnd)
                        .padding(end = 16.dp)
                        .size(24.dp)
                        .clickableNoIndication { onDismiss() },
                    tint = Color.White,
                )
            }

            // Info rows
            Box(
                modifier = Modifier
                    .width(520.dp)
                    .padding(horizontal = 40.dp, vertical = 24.dp),
                contentAlignment = Alignment.TopStart,
            ) {
                // spacedBy(16.dp) puts equal gaps between the rows and the divider. When the
                // difference row is hidden, no trailing gap is left after the divider.
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.spacedBy(16.dp),
                    horizontalAlignment = Alignment.Start,
                ) {
                    // SpaceBetween pushes the label to the left edge and the amount to the right
                    // edge.
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text(
                            text = stringResource(R.string.shift_end_expect_cash),
                            style = AppTypography.body().copy(color = Color.White),
                        )
                        Text(
                            text = MoneyFormatter.formatMoney(expectedCash),
                            style = AppTypography.body().copy(color = Color.White),
                        )
                    }
                    // This row mirrors the expected-cash row, so the two amounts line up on the
                    // right.
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text(
                            text = stringResource(R.string.shift_actual_ending_cash),
                            style = AppTypography.body().copy(color = Color.White),
                        )
                        Text(
                            text = MoneyFormatter.formatMoney(actualCash),
                            style = AppTypography.body().copy(color = Color.White),
                        )
                    }
                    // Divider
                    Divider(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(1.dp),
                        color = AppColors2.divider(),
                    )

                    // Equal amounts hide the whole row. For example, expected 10000 and actual
                    // 10000 show only the two amount rows and the divider.
                    if (difference != 0L) {
                        // Difference row
                        Row(
                            modifier = Modifier
                                .fillMaxWidth(),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // A negative difference picks the short label and a positive one the
                            // over label. Both cases use the warning colour, so only the text
                            // tells them apart.
                            Text(
                                text = if (isShort) stringResource(R.string.shift_end_short) else stringResource(
                                    R.string.shift_end_over
                                ),
                                style = AppTypography.body().copy(color = AppColors.warning()),
                            )
                            // The sign is removed here because the label already says the
                            // direction. For example, expected 10000 and actual 9500 give -500,
                            // shown as the short label with 500 formatted.
                            Text(
                                text = MoneyFormatter.formatMoney(abs(difference)),
                                style = AppTypography.body().copy(color = AppColors.warning()),
                            )
                        }
                    }
                }
            }

            // Confirm button at bottom
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(AppColors.surface())
                    .padding(start = 40.dp, top = 16.dp, end = 40.dp, bottom = 40.dp),
                contentAlignment = Alignment.Center,
            ) {
                // The whole 48.dp rounded box is the click target, and clickableNoIndication gives
                // no ripple. The call only forwards to onConfirmClick and leaves closing to the
                // caller.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(48.dp)
                        .background(
                            AppColors2.primary(),
                            RoundedCornerShape(8.dp)
                        )
                        .clickableNoIndication { onConfirmClick() },
                    contentAlignment = Alignment.Center,
                ) {
                    // The label is the shared common_confirm string rather than a shift-specific
                    // one.
                    Text(
                        text = stringResource(R.string.common_confirm),
                        style = AppTypography.body().copy(color = Color.White),
                    )
                }
            }
        }
    }
}
