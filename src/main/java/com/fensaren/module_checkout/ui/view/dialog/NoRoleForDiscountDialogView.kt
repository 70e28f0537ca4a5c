/*
 * Shows a single-button "no permission" notice whose visibility belongs to the caller's
 * MutableState. Both button handlers set it to false, so the dialog closes either way, and the
 * caller opens it again by setting it to true.
 */
package com.fensaren.module_checkout.ui.view.dialog

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import com.fensaren.module_checkout.R
import com.fensaren.module_common.ui.view.ButtonArrangement
import com.fensaren.module_common.ui.view.CommonDialog

@Composable
fun NoRoleForDiscountDialogView(isShowDialog: MutableState<Boolean>) {
    CommonDialog(
        show = isShowDialog.value,
        desc = stringResource(R.string.user_no_permission),
        buttonArrangement = ButtonArrangement.Single,
        onButton1Click = { isShowDialog.value = false },
        onButton3Click = { isShowDialog.value = false },
    )
}
