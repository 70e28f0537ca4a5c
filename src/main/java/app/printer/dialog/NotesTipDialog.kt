/*
 * Shows a fixed-width informational dialog with a tinted header image, a message that print notes
 * will be shown, and one acknowledge button. Visibility follows the caller's
 * MutableState<Boolean>. onDismissRequest is an empty lambda and showCloseButton is false. In this
 * code the button click is therefore the only action that changes the flag, setting it to false.
 */
package app.printer.dialog

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.fensaren.module_common.ui.view.CommonCloseableDialog
import com.fensaren.module_common.ui.view.PrimaryButton
import com.fensaren.module_printer.R
import theme.AppColors2
import theme.AppTypography

@Composable
fun NotesTipDialog(isShowDialog: MutableState<Boolean>) {
    // The 398dp width sets the horizontal budget for the children below. With a 318dp button this
    // leaves 40dp on each side, and with 74dp image side padding it leaves 250dp for the image.
    CommonCloseableDialog(
        modifier = Modifier.width(398.dp),
        visible = isShowDialog.value,
        onDismissRequest = { },
        showCloseButton = false,
        content = {
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Only the top corners are rounded (8dp), so the header's lower edge meets the
                // message area squarely. fillMaxWidth makes the tint span the full 398dp.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(
                            AppColors2.headerBackground(),
                            RoundedCornerShape(topStart = 8.dp, topEnd = 8.dp)
                        ),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // The padding sits on the Image, inside the tinted Column, so the 40dp top gap
                    // and the 74dp side gaps are drawn on the header colour. The image gets at
                    // most 398 - 2×74 = 250dp of width.
                    Image(
                        painter = painterResource(id = R.drawable.ic_show_note_tip),
                        contentDescription = null,
                        modifier = Modifier.padding(start = 74.dp, top = 40.dp, end = 74.dp)
                    )
                }

                // The 24dp vertical padding spaces the message from the header above and the
                // button below.
                Text(
                    text = stringResource(id = R.string.print_notes_will_be_shown),
                    modifier = Modifier.padding(vertical = 24.dp),
                    style = AppTypography.tipTextStyle().copy(color = AppColors2.tipTextColor())
                )

                // Centred by the parent Column, the 318dp button sits 40dp in from each edge of
                // the 398dp dialog. The click only clears the flag and triggers no other action.
                PrimaryButton(
                    onClick = { isShowDialog.value = false },
                    modifier = Modifier
                        .padding(bottom = 24.dp)
                        .width(318.dp),
                    text = stringResource(id = R.string.got_it)
                )
            }
        }
    )
}
