/*
 * Renames the arguments some callers use and passes them on to CommonWarnDialog and
 * CommonCombineButtons. The dialog wrapper only maps its arguments across. The buttons wrapper
 * first settles on one cancel action. While confirm is shown, it hands the buttons on unchanged.
 * With confirm hidden, it draws its own cancel-only outlined button, and with both hidden it draws
 * nothing.
 */
package com.fensaren.module_common.ui.view

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import com.fensaren.module_common.R
import com.fensaren.module_common.ext.clickableNoIndication
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography

/**
 * CommonWarnDialog under the names some callers use: dlgisVisible, dialogTitle, dialogContent,
 * onOk (confirm) and onClose (the dismiss of the close icon, cancel, back and outside tap).
 */
@Composable
fun CommonWarnDialog(
    modifier: Modifier = Modifier,
    dlgisVisible: Boolean,
    onClose: () -> Unit,
    dialogTitle: String = "",
    dialogContent: String,
    cancelTextRes: Int = R.string.common_cancel,
    confirmTextRes: Int = R.string.common_confirm,
    onCancel: (() -> Unit)? = null,
    onOk: () -> Any?,
    properties: DialogProperties = DialogProperties(usePlatformDefaultWidth = false),
    config: CommonWarnDialogConfig = CommonWarnDialogConfig(),
    showCancel: Boolean = true,
    showConfirm: Boolean = true,
) {
    // This call resolves to the other CommonWarnDialog by its argument names (show,
    // onDismissRequest, content), not back to this one.
    CommonWarnDialog(
        modifier = modifier,
        show = dlgisVisible,
        onDismissRequest = onClose,
        title = dialogTitle,
        content = dialogContent,
        cancelTextRes = cancelTextRes,
        confirmTextRes = confirmTextRes,
        onCancel = onCancel,
        onConfirm = { onOk() },
        properties = properties,
        config = config,
        showCancel = showCancel,
        showConfirm = showConfirm,
    )
}

/**
 * CommonCombineButtons with the names some callers use: showConfirm = false leaves only the
 * cancel (outlined) button; onReset is the cancel button's action.
 */
@Composable
fun CommonCombineButtons(
    modifier: Modifier = Modifier,
    showCancel: Boolean = true,
    showConfirm: Boolean = true,
    cancelTextRes: Int = R.string.common_cancel,
    confirmTextRes: Int = R.string.common_confirm,
    confirmEnabled: Boolean = true,
    onCancel: (() -> Unit)? = null,
    onReset: (() -> Unit)? = null,
    onConfirm: () -> Unit,
) {
    // onCancel wins over onReset, so when both are given onReset never runs; with neither, cancel
    // does nothing.
    val cancel = onCancel ?: onReset ?: {}
    // The cancel-only branch below runs only when showConfirm is false and showCancel is true;
    // both false leave this composable empty.
    if (showConfirm) {
        CommonCombineButtons(
            modifier = modifier,
            showCancel = showCancel,
            cancelTextRes = cancelTextRes,
            confirmTextRes = confirmTextRes,
            confirmEnabled = confirmEnabled,
            onCancel = cancel,
            onConfirm = onConfirm,
        )
    } else if (showCancel) {
        // The row fills the width at 40dp high, and the single Box with weight 1f takes all of it.
        Row(modifier = modifier.fillMaxWidth().height(40.dp)) {
            // The border and the tap area are on this same Box, so a tap anywhere inside the
            // outline runs cancel.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight()
                    .border(1.dp, AppColors2.primaryColor(), AppShapes.buttonShape())
                    .clickableNoIndication { cancel() },
                contentAlignment = Alignment.Center
            ) {
                // The label takes the primary colour, so it matches the border drawn around it.
                Text(
                    text = stringResource(cancelTextRes),
                    style = AppTypography.buttonText().copy(color = AppColors2.primaryColor()),
                )
            }
        }
    }
}
