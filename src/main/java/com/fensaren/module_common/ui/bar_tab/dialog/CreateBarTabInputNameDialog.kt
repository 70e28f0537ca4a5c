package com.fensaren.module_common.ui.bar_tab.dialog

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import com.fensaren.module_common.R
import com.fensaren.module_common.ui.view.InputTextField
import com.fensaren.module_common.ui.view.NewButtonArrangement
import com.fensaren.module_common.ui.view.NewCommonDialog
import theme.AppShapes

/**
 * Naming a new bar tab: a name field (up to 30 characters) and cancel / confirm. Confirm with a
 * name hands it on (the caller closes the dialog); cancel, back, the close icon and an outside tap
 * call onCloseCallback.
 */
@Composable
fun CreateBarTabInputNameDialog(
    onCloseCallback: () -> Unit,
    onConfirm: (String) -> Unit,
) = BarTabNameDialog(stringResource(R.string.bar_tab_bar_tab), "", showCloseIcon = true, onCloseCallback, onConfirm)

/**
 * A bar tab's name: a name field starting with [initialName] (up to 30 characters) and cancel /
 * confirm. Confirm with a name hands it on trimmed; cancel, back, the close icon (if shown) and an
 * outside tap call onCancel.
 */
@Composable
fun BarTabNameDialog(
    title: String,
    initialName: String,
    showCloseIcon: Boolean,
    onCancel: () -> Unit,
    onConfirm: (String) -> Unit,
) {
    val name = remember { mutableStateOf(initialName) }
    NewCommonDialog(
        show = true,
        title = title,
        arrangement = NewButtonArrangement.Horizontal,
        showCloseIcon = showCloseIcon,
        onFirst = { if (name.value.isNotBlank()) onConfirm(name.value.trim()) },
        onCancel = onCancel,
        onDismissRequest = onCancel,
        content = {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = 32.dp)
                    .height(56.dp)
                    .background(Color.White, AppShapes.card)
                    .padding(horizontal = 16.dp),
                contentAlignment = Alignment.CenterStart
            ) {
                InputTextField(
                    value = name.value,
                    onValueChange = { if (it.length <= 30) name.value = it },
                    modifier = Modifier.fillMaxWidth(),
                    placeholder = stringResource(R.string.bar_tab_input),
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                )
            }
        },
    )
}
