/*
 * Shows a Compose error dialog on top of NewCommonDialog, with a 60dp error icon above a centered
 * message. The buttons depend on whether onConfirm is given: with it, a single OK button runs
 * onConfirm; without it, side-by-side Yes/No buttons are used and Yes runs onNegative. The
 * negative button always runs onDismiss, while the dialog-level dismiss is routed to
 * onDismissRequest.
 */
package com.fensaren.module_checkout.ui.view

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties

import com.fensaren.module_checkout.R
import com.fensaren.module_common.ui.view.NewButtonArrangement
import com.fensaren.module_common.ui.view.NewCommonDialog

import theme.AppColors
import theme.AppTypography

// Composable function to show the error dialog
@Composable
fun AwaitingPaxEcrPayErrorDialog(
    title: String,
    massage: String,
    onConfirm: (() -> Unit)? = null,
    onDismiss: (() -> Unit)? = null,
    onNegative: (() -> Unit)? = null,
    onDismissRequest: () -> Unit = {}
) {
     // Passing onConfirm selects the Single arrangement; leaving it null selects Horizontal, the
     // Yes/No layout.
     val buttonArrangement = if (onConfirm != null) NewButtonArrangement.Single else NewButtonArrangement.Horizontal
     // The "no" label is resolved on every call, whichever arrangement is chosen.
     val negativeButtonText: String? =  stringResource(id = R.string.common_no)
     // For example, with onConfirm null and onNegative set, the labels are Yes and No, and tapping
     // Yes calls onNegative.
     val positiveButtonText = if (onConfirm != null) stringResource(id = R.string.common_ok) else stringResource(id = R.string.common_yes)
     // Outside taps and the back key do not close the dialog, so it closes only through its own
     // controls.
     val dialogProperties = DialogProperties(dismissOnClickOutside = false, dismissOnBackPress = false)
     // The confirm action takes priority; the negative action is used only when there is no confirm action
     val onPositive = remember(onConfirm, onNegative) { {
        if (onConfirm != null) {
            onConfirm.invoke()
        } else {
            onNegative?.invoke()
        }
     } }
     // Keyed on onDismiss, so a new lambda is built only when that callback changes. If onDismiss
     // is null, the negative click does nothing.
     val onDismissAction = remember(onDismiss) { {
        onDismiss?.invoke()
     } }
     // The negative button and the dialog's own dismiss are wired to separate callbacks, onDismiss
     // and onDismissRequest.
     NewCommonDialog(
         showCloseButton = true,
         title = title,
         positiveButtonText = positiveButtonText,
         negativeButtonText = negativeButtonText,
         buttonArrangement = buttonArrangement,
         dialogProperties = dialogProperties,
         onPositiveButtonClick = onPositive,
         onNegativeButtonClick = onDismissAction,
         onDismiss = onDismissRequest,
         content = {
             Column(
                 modifier =  Modifier.fillMaxWidth(),
                 verticalArrangement = Arrangement.Top,
                 horizontalAlignment = Alignment.CenterHorizontally
             ) {
                 // The icon has a null contentDescription, so accessibility services skip it.
                 Image(
                     painter = painterResource(id = R.drawable.ic_toast_error),
                     contentDescription = null,
                     modifier = Modifier.size(60.dp)
                 )
                 Spacer(modifier = Modifier.height(16.dp))
                 Text(
                     text = massage,
                     modifier = Modifier.fillMaxWidth(),
                     textAlign = TextAlign.Center,
                     style = AppTypography.bodyText.copy(color = AppColors.primaryText)
                 )
                 // This spacer keeps the message 40dp clear of whatever NewCommonDialog draws
                 // below the content.
                 Spacer(modifier = Modifier.height(40.dp))
             }
         }
     )

}
