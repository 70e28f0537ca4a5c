package com.fensaren.module_common.ui.view.dialog

import androidx.compose.material.AlertDialog
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.fensaren.module_common.R
import tips.ExpiredTipState

/**
 * The shop version's expiry reminder on the order screens (ExpiredTipState's third tip): its text;
 * [onDismiss] when the cashier closes it.
 */
@Composable
fun CustomerSessionDialog(state: ExpiredTipState, onDismiss: () -> Unit) {
    if (!state.showThirdTip.value) return
    AlertDialog(
        onDismissRequest = onDismiss,
        text = { Text(state.text.value) },
        confirmButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.common_confirm)) } },
    )
}
