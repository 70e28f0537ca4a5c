/*
 * Shows a modal dialog that asks for an optional tax-exemption reason. Both its visibility and the
 * typed reason are held in BillViewModel. The main button branches on the current user's
 * "exempt_tax" permission: without it, the user is sent to a confirmation step, and with it,
 * exemptTax runs at once. All three button handlers end by hiding this dialog.
 */
package com.fensaren.module_checkout.ui.view.dialog

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.viewmodel.compose.viewModel

import app.ui.button.InputItem
import com.fensaren.data.checkout.model.BillExemptFeeModel
import com.fensaren.module_checkout.R
import com.fensaren.module_checkout.view_model.BillViewModel
import com.fensaren.module_common.ui.view.NewButtonArrangement
import com.fensaren.module_common.ui.view.NewCommonDialog
import util.BooleanUtils

@Composable
fun TaxExemptReasonDialog() {

    // viewModel() returns the instance scoped to the nearest ViewModelStoreOwner, so this dialog
    // shares state with other composables under that owner.
    val mBillViewModel = viewModel<BillViewModel>()

    val isShowTaxExemptReason = mBillViewModel.isShowTaxExemptReasonDialog()

    NewCommonDialog(
        isShow = isShowTaxExemptReason,
        mainTitle = stringResource(R.string.common_tax_exemption_reason),
        leftButtonText = stringResource(R.string.common_next),
        newButtonArrangement = NewButtonArrangement.Single,
        properties = DialogProperties(dismissOnClickOutside = false),
        showCloseIcon = true,
        onMainBtnClick = {
            val currentUser = mBillViewModel.getCurrentUser()

            val havePermission: Boolean? =
                currentUser?.permissions?.contains("exempt_tax")

            if (!BooleanUtils.isTrue(havePermission)) {
                // This branch is taken whenever BooleanUtils.isTrue rejects the flag. The flag is
                // null when there is no current user or permission list. The whole exempt fee list
                // is selected before the confirm dialog is raised, so that dialog opens with every
                // fee chosen.
                val exemptFees: List<BillExemptFeeModel> = mBillViewModel.getExemptFeeList().value
                mBillViewModel.setSelectedExemptFees(exemptFees)
                mBillViewModel.getShowTaxExemptConfirmDialog().value = true
            } else {
                // Users holding exempt_tax skip confirmation and the exemption is applied
                // directly.
                mBillViewModel.exemptTax()
            }
            mBillViewModel.setShowTaxExemptReasonDialog(false)
        },
        onLeftBtnClick = {
            mBillViewModel.setShowTaxExemptReasonDialog(false)
        },
        onRightBtnClick = {
            mBillViewModel.setShowTaxExemptReasonDialog(false)
        }
    ) {
        Column(
            modifier = Modifier
                .padding(bottom = 40.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The text is read from and written back to view-model state on each change, so it
            // outlives recomposition of this field.
            InputItem(
                keyboardImeAction = ImeAction.Done,
                value = mBillViewModel.getTaxExemptReason().value,
                onValueChange = {
                    mBillViewModel.getTaxExemptReason().value = it
                },
                placeholderText = stringResource(R.string.common_enter_reason_optional),
                maxLine = 10,
                horizontalAlignment = Alignment.TopStart,
                showBorder = true,
                height = 120
            )
        }
    }
}
