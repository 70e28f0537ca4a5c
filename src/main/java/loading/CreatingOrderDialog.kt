/*
 * Asks whether to leave the page when back is pressed during a payment. The caller sets show to
 * true to open the dialog. Every choice sets it back to false.
 */
package loading

import android.app.Activity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import com.fensaren.module_checkout.R

/** Back was pressed while a payment runs ([show] set): leave the page or stay. */
object CreatingOrderDialog {
    @Composable
    fun Content(show: MutableState<Boolean>) {
        // Nothing is drawn while show is false.
        if (!show.value) return
        // When the context is not an Activity, confirming only closes the dialog.
        val activity = LocalContext.current as? Activity
        // onFirst closes the dialog and finishes the activity. Cancel and outside dismissal only
        // close it.
        com.fensaren.module_common.ui.view.NewCommonDialog(
            show = true,
            title = stringResource(R.string.common_notice),
            message = stringResource(R.string.online_pay_leave_tips),
            onFirst = {
                show.value = false
                activity?.finish()
            },
            onCancel = { show.value = false },
            onDismissRequest = { show.value = false },
        )
    }
}
