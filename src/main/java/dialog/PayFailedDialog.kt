/*
 * Shows a payment-failure dialog whose visibility and reason text come from the view model's
 * failedStatus and failReason. Tapping the background hides it and clears the reason. The OK
 * button also clears both, then asks the view model to finish the hosting activity.
 */
package dialog

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.viewmodel.compose.viewModel

import com.fensaren.module_checkout.R
import com.fensaren.module_checkout.online_pay.OnlinePayViewModel
import com.fensaren.module_common.ext.clickableNoIndication
import com.fensaren.module_common.ui.base.BaseActivity
import com.fensaren.module_common.ui.view.CommonCloseableDialog
import com.fensaren.module_common.ui.view.PrimaryButton

import theme.AppColors2
import theme.AppTypography

@Composable
fun PayFailedDialog() {

    // viewModel() returns the instance scoped to the current ViewModelStoreOwner, so these flags
    // are shared with other composables under that owner.
    val payVm: OnlinePayViewModel = viewModel()

    // Assumes a BaseActivity host; any other context throws ClassCastException during composition.
    val activity = LocalContext.current as BaseActivity

    val showPayFailedDialog = payVm.failedStatus.value

    // Width is capped here because the properties below turn off the platform default width.
    val payFailedModifier = Modifier.sizeIn(maxWidth = 398.dp)

    // Dismisses without finishing the activity, and resets the reason so a later failure starts
    // empty.
    val payFailedBgModifier = Modifier.clickableNoIndication {
        payVm.failedStatus.value = false
        payVm.failReason.value = ""
    }

    // Back press and outside taps are ignored, so only the background handler, action and OK
    // button close it.
    val payFailedProperties = DialogProperties(
        dismissOnBackPress = false,
        dismissOnClickOutside = false,
        usePlatformDefaultWidth = false
    )

    // action resets failedStatus but leaves failReason in place, unlike the other two exits.
    CommonCloseableDialog(
        modifier = payFailedModifier,
        bgModifier = payFailedBgModifier,
        showDialog = showPayFailedDialog,
        showCloseIcon = false,
        properties = payFailedProperties,
        action = {
            payVm.failedStatus.value = false
        }
    ) {
        Column(
            modifier = Modifier
                .padding(40.dp)
                .fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(40.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {

            Text(
                text = stringResource(id = R.string.pay_failed),
                textAlign = TextAlign.Center,
                style = AppTypography.titleStyle().copy(
                    color = AppColors2.textColor()
                )
            )

            // With an empty reason, only the label and the full-width colon show.
            Text(
                text = stringResource(id = R.string.pay_fail_reason) + "：\n\n" + payVm.failReason.value,
                modifier = Modifier.fillMaxWidth(),
                textAlign = TextAlign.Start,
                style = AppTypography.bodyStyle().copy(
                    color = AppColors2.textColor()
                )
            )

            PrimaryButton(
                modifier = Modifier.fillMaxWidth(),
                text = stringResource(R.string.common_ok)
            ) {
                // Flags are cleared before finishActivity so the dialog is hidden and reset when
                // the activity closes.
                payVm.failedStatus.value = false
                payVm.failReason.value = ""
                payVm.finishActivity(activity)
            }
        }
    }

}
