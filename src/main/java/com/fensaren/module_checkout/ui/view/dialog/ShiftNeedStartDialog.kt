/*
 * Shows a fixed-size modal that tells the user no shift has been started, with its visibility held
 * in BillViewModel rather than in local state. The dialog reads shiftNeedStartDialogVisible() as
 * its show state, and every way out (dismissing, the start-shift button and the remind-later
 * button) calls setShiftNeedStartDialogVisible(false). Only the start-shift button does more:
 * after hiding the dialog it routes to the home page through RouterHome. The content is a header
 * band with the title, a warning icon with tip text, and two stacked full-width buttons.
 */
package com.fensaren.module_checkout.ui.view.dialog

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
import app.router.home.RouterHome
import app.ui.button.CommonButton
import theme.AppColors
import theme.AppShapes
import theme.AppTypography
import com.fensaren.module_checkout.R
import com.fensaren.module_checkout.view_model.BillViewModel
import com.fensaren.module_common.ext.clickableNoIndication
import com.fensaren.module_common.ui.view.CommonCloseableDialog

@Composable
fun ShiftNeedStartDialogView(){
    // viewModel() returns the BillViewModel tied to the nearest ViewModelStoreOwner, so this
    // dialog shares its visibility flag with any other composable under that owner that obtains
    // the same view model.
    val model: BillViewModel = viewModel()
     // The dialog is 520dp wide and at most 500dp tall. The inner Box repeats the same size and
     // clip so that the background colour follows the rounded dialog shape.
     CommonCloseableDialog(
         Modifier.width(520.dp)
             .sizeIn(maxHeight = 500.dp)
             .clip(AppShapes.dialogShape()),
        onDismiss = {
            model.setShiftNeedStartDialogVisible(false)
        },
        showState = model.shiftNeedStartDialogVisible(),
        content = {
        Box(
            modifier = Modifier
                .width(520.dp)
                .sizeIn(maxHeight = 500.dp)
                .clip(AppShapes.dialogShape())
                .background(AppColors.dialogBackground())
                .clickableNoIndication {

                },
            contentAlignment = Alignment.TopCenter
        ) {
            // Stacks the header, the message block and the button block from top to bottom, each
            // centred horizontally.
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // The header band spans the full dialog width and is 72dp tall. Its footer
                // background colour sets it apart from the dialog body, and the title is centred
                // inside it.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(72.dp)
                        .background(AppColors.footerBackground()),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = stringResource(R.string.shift_not_started),
                        textAlign = TextAlign.Center,
                        style = AppTypography.title().copy(color = AppColors.textPrimary())
                    )
                }
                // The 40dp side padding keeps the tip text off the dialog edges. The spacers
                // inside give 40dp above the icon, 16dp between the icon and the text, and 16dp
                // below the text.
                Column(
                    modifier = Modifier.padding(horizontal = 40.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {

                    Spacer(modifier = Modifier.size(40.dp))

                    Image(
                        painter = painterResource(com.fensaren.module_common.R.drawable.ic_yellow_tips_svg),
                        contentDescription = "",
                        modifier = Modifier.size(60.dp)
                    )

                    Spacer(modifier = Modifier.size(16.dp))

                    Text(
                        text = stringResource(R.string.shift_start_tip),
                        textAlign = TextAlign.Center,
                        style = AppTypography.tipText().copy(color = AppColors.textPrimary())
                    )

                    Spacer(modifier = Modifier.size(16.dp))
                }

                // The horizontal padding plus fillMaxWidth makes each button 80dp narrower than
                // the dialog, so at the full 520dp width each button is 440dp wide.
                Column(
                    modifier = Modifier
                        .padding(horizontal = 40.dp, vertical = 24.dp)
                        .fillMaxWidth(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {

                    // This button does not start a shift on its own. It closes the dialog and then
                    // opens the home page, leaving any further shift handling to that page.
                    CommonButton(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(60.dp),
                        bgColor = AppColors.primaryButton(),
                        enabled = true,
                        shapeCorner = 8.dp,
                        text = stringResource(R.string.shift_start_shift),
                        onClick = {
                            model.setShiftNeedStartDialogVisible(false)
                            RouterHome.instance.openHomePage()
                        }
                    )

                    Spacer(modifier = Modifier.size(16.dp))

                    // This button only clears the visibility flag, so the dialog returns only when
                    // other code sets the flag back to true.
                    CommonButton(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(60.dp),
                        bgColor = AppColors.secondaryButton(),
                        enabled = true,
                        shapeCorner = 8.dp,
                        text = stringResource(com.fensaren.module_common.R.string.shift_remind_me_later),
                        onClick = {
                            model.setShiftNeedStartDialogVisible(false)
                        }
                    )
                }
            }
        }
    })
}
