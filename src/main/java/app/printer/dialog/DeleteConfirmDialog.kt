/*
 * Two composables show a confirmation dialog with a cancel-order icon. Its visibility is read from
 * a caller-owned MutableState<Boolean>. In both, the cancel callback only sets that flag to false.
 * The other callback, passed as onDismiss, first clears the flag and then runs an action. The
 * first composable shows caller-supplied tip text and runs onConfirm. The second shows only the
 * icon and calls deleteSetting on the settings view model with the current Context.
 */
package app.printer.dialog

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.module_common.ui.view.ConfirmDialog
import com.fensaren.module_printer.R
import com.fensaren.module_printer.printer.printer_setting.detail.view_model.SettingDetailViewModel
import theme.AppColors2
import theme.AppTypography

@Composable
fun DeleteConfirmDialog(
    isShowDialog: MutableState<Boolean>,
    tips: String,
    onConfirm: () -> Unit
) {
    // Keyed on both parameters, so the same lambda instance survives recompositions and is rebuilt
    // only if the state holder or onConfirm changes. The flag is cleared before onConfirm runs, so
    // onConfirm already sees it as false.
    val onDismissCallback: () -> Unit = remember(isShowDialog, onConfirm) {
        {
            isShowDialog.value = false
            onConfirm()
        }
    }
    val onCancelCallback: () -> Unit = remember(isShowDialog) {
        { isShowDialog.value = false }
    }
    ConfirmDialog(
        isShowDialog = isShowDialog.value,
        onDismiss = onDismissCallback,
        onCancel = onCancelCallback,
        content = {
            Image(
                painter = painterResource(id = R.drawable.ic_cancel_order),
                contentDescription = null
            )
            Text(
                text = tips,
                modifier = Modifier.padding(
                    top = 8.dp,
                    bottom = 34.dp
                ),
                style = AppTypography.confirmTipTextStyle().copy(color = AppColors2.confirmTipTextColor())
            )
        }
    )
}

@Composable
fun SettingDeleteDialog(
    isShowDialog: MutableState<Boolean>,
) {
    // viewModel() returns the instance scoped to the current ViewModelStoreOwner, so deleteSetting
    // acts on the same SettingDetailViewModel that other composables under that owner use.
    val viewModel = viewModel<SettingDetailViewModel>()
    val context = LocalContext.current
    // Unlike onCancel, the onDismiss lambda here is not remembered, so a new instance is built on
    // each recomposition, capturing this composition's viewModel and context.
    ConfirmDialog(
        isShowDialog = isShowDialog.value,
        onDismiss = {
            isShowDialog.value = false
            viewModel.deleteSetting(context)
        },
        onCancel = remember(isShowDialog) {
            { isShowDialog.value = false }
        },
        content = {
            Image(
                painter = painterResource(id = R.drawable.ic_cancel_order),
                contentDescription = null
            )
        }
    )
}
