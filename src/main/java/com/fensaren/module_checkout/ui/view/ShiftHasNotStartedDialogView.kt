/*
 * Renders a 520dp-wide modal with a header title, a warning icon, a message and two full-width
 * buttons, shown while BillViewModel reports the shift-not-started dialog as visible. The view
 * model holds the only state: the dialog reads the flag on each recomposition, and every way out
 * sets it back to false. Tapping outside the dialog or pressing the secondary button only clears
 * the flag. The primary button passes the same model to DismissShiftAction, which clears the flag
 * and then opens the home route.
 */
package com.fensaren.module_checkout.ui.view

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.ui.button.CommonButton
import com.fensaren.module_checkout.R
import com.fensaren.module_checkout.view_model.BillViewModel
import com.fensaren.module_common.ext.clickableNoIndication
import com.fensaren.module_common.ui.view.CommonCloseableDialog
import theme.AppColors
import theme.AppShapes
import theme.AppTypography

@Composable
internal fun ShiftHasNotStartedDialogView() {
    // viewModel() returns the instance held by the nearest ViewModelStoreOwner, so this is the
    // same BillViewModel that the rest of the screen writes the visibility flag into, not a fresh
    // one.
    val model = viewModel<BillViewModel>()

    // expanded follows the view model flag, and an outside dismiss only clears it, leaving
    // navigation to the buttons; the size limits repeat those of the inner Box, so container and
    // content share the 520dp width and 500dp height cap.
    CommonCloseableDialog(
        modifier = Modifier
            .width(520.dp)
            .sizeIn(maxHeight = 500.dp)
            .clip(AppShapes.dialogShape()),
        expanded = model.shiftNotStartedDialogVisible(),
        onDismissRequest = {
            model.setShiftNotStartedDialogVisible(false)
        },
    ) {
        // clip comes before background so the fill is cut to the dialog shape's corners; the empty
        // click handler makes taps on the panel itself do nothing.
        Box(
            modifier = Modifier
                .width(520.dp)
                .sizeIn(maxHeight = 500.dp)
                .clip(AppShapes.dialogShape())
                .background(AppColors.dialogBackground())
                .clickableNoIndication { }, contentAlignment = Alignment.TopCenter
        ) {
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
                // Fixed 72dp header band with its own background; the title is centered both ways
                // inside it.
                Box(
                    Modifier
                        .fillMaxWidth()
                        .height(72.dp)
                        .background(AppColors.headerBackground()),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        stringResource(R.string.shift_no_ongoing_shifts),
                        style = AppTypography.title().copy(
                            color = AppColors.dialogText()
                        ),
                        textAlign = TextAlign.Center

                    )
                }
                // With 40dp padding on each side of a panel at most 520dp wide, the message text
                // wraps within at most 440dp.
                Column(
                    modifier = Modifier
                        .padding(horizontal = 40.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // The 40dp top gap, the 60dp icon and the 16dp gaps are fixed sizes, so only
                    // the message height varies with the length of the text.
                    Spacer(
                        Modifier
                            .size(40.dp)
                    )
                    Image(
                        painter = painterResource(com.fensaren.module_common.R.drawable.ic_yellow_tips_svg),
                        contentDescription = "",
                        modifier = Modifier
                            .size(60.dp)
                    )
                    Spacer(
                        Modifier
                            .size(16.dp)
                    )
                    Text(
                        stringResource(R.string.shift_unable_checkout_yet),
                        style = AppTypography.body().copy(
                            color = AppColors.dialogText()
                        ),
                        textAlign = TextAlign.Center
                    )
                    Spacer(
                        Modifier
                            .size(16.dp)
                    )
                }
                // The buttons fill the width left after 40dp side padding and are stacked with a
                // 16dp gap; the 24dp vertical padding separates them from the message and from the
                // bottom of the panel.
                Column(
                    modifier = Modifier
                        .padding(horizontal = 40.dp, vertical = 24.dp)
                        .fillMaxWidth(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // The primary action clears the flag before navigation starts, then routes
                    // home through DismissShiftAction.
                    CommonButton(
                        backgroundColor = AppColors.primaryButton(),
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(60.dp),
                        text = stringResource(com.fensaren.project_common.R.string.shift_start_shift),
                        enabled = true,
                        cornerRadius = 8.dp,
                        onClick = DismissShiftAction(model)
                    )
                    Spacer(
                        Modifier
                            .size(16.dp)
                    )
                    // The secondary action only hides the dialog and navigates nowhere.
                    CommonButton(
                        backgroundColor = AppColors.secondaryButton(),
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(60.dp),
                        text = stringResource(com.fensaren.module_common.R.string.not_now),
                        enabled = true,
                        cornerRadius = 8.dp,
                        onClick = NotNowAction(model)
                    )
                }
            }
        }
    }
}
