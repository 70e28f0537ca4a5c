package com.fensaren.module_common.ui.view.dialog

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import com.fensaren.module_common.R
import com.fensaren.module_common.ui.view.NewButtonArrangement
import com.fensaren.module_common.ui.view.NewCommonDialog

/**
 * A notice dialog driven by one visibility state: it shows while the state is true, and its
 * button, back or an outside tap set the state to false. Its callers raise it when the user lacks
 * check_out, so its [message] is the no-permission text unless a caller gives another.
 */
@Composable
fun CommonDialog(
    viewModelState: MutableState<Boolean>? = null,
    isShow: MutableState<Boolean>? = null,
    showDialog: MutableState<Boolean>? = null,
    message: String = stringResource(R.string.user_no_permission),
) {
    val state = viewModelState ?: isShow ?: showDialog ?: return
    NewCommonDialog(
        isShow = state.value,
        message = message,
        arrangement = NewButtonArrangement.Single,
        onConfirm = { state.value = false },
        onDismissRequest = { state.value = false },
    )
}

/**
 * A confirm dialog driven by one visibility state: the message, cancel and confirm. Both buttons
 * and a dismiss set the state to false; confirm then runs onConfirm.
 */
@Composable
fun ConfirmDialog(
    state: MutableState<Boolean>,
    message: String,
    onConfirm: () -> Unit,
) {
    NewCommonDialog(
        isShow = state.value,
        message = message,
        arrangement = NewButtonArrangement.Horizontal,
        onConfirm = {
            state.value = false
            onConfirm()
        },
        onCancel = { state.value = false },
        onDismissRequest = { state.value = false },
    )
}
