/*
 * Asks for confirmation before uploading the shift's business data, and is shown while the shift
 * view model reports settlement as initiated. Confirm runs hourlyGtoSalesExport and then turns
 * auto print off; cancel and the single button only turn auto print off.
 */
package com.fensaren.module_home.change_schedule.shift_detail.view

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.viewmodel.compose.viewModel

import com.fensaren.module_common.ui.view.CommonDialog
import com.fensaren.module_home.change_schedule.view_model.ShiftViewModel

@Composable
fun UploadConfirmDialog() {
    // viewModel() returns the instance held by the nearest ViewModelStoreOwner, so this dialog
    // shares state with other composables under that owner.
    val shiftViewModel: ShiftViewModel = viewModel()
    
    CommonDialog(
        show = shiftViewModel.isSettleInitiated(),
        title = stringResource(com.fensaren.module_home.R.string.end_upload_business_data),
        subText = shiftViewModel.getCurrentText(),
        conformText = stringResource(com.fensaren.module_home.R.string.end_upload),
        cancelText = stringResource(com.fensaren.module_home.R.string.common_cancel),
        onConform = {
            shiftViewModel.hourlyGtoSalesExport()
            shiftViewModel.setAutoPrintEnabled(false)
        },
        onCancel = {
            shiftViewModel.setAutoPrintEnabled(false)
        },
        singleButton = {
            shiftViewModel.setAutoPrintEnabled(false)
        }
    )
}
