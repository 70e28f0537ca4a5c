package com.fensaren.module_common.ui.view.dialog

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import app.ui.button.InputItem
import com.fensaren.module_common.R
import com.fensaren.module_common.ext.clickableNoIndication
import com.fensaren.module_common.ui.view.NewButtonArrangement
import com.fensaren.module_common.ui.view.NewCommonDialog
import theme.AppColors
import theme.AppShapes
import theme.AppTypography

/** "Not in your shop's version": a notice while the state holds true; its button or a dismiss clears it. */
@Composable
fun ShopVersionDialog(state: MutableState<Boolean>) {
    NewCommonDialog(
        show = state.value,
        title = stringResource(R.string.common_notice),
        message = stringResource(R.string.available_for_higher_version),
        arrangement = NewButtonArrangement.Single,
        confirmText = stringResource(R.string.got_it),
        onFirst = { state.value = false },
        onDismissRequest = { state.value = false },
    )
}

/** "No permission": a notice while the state holds true; its button or a dismiss clears it. */
@Composable
fun NoPermissionDialog(state: MutableState<Boolean>) {
    NewCommonDialog(
        show = state.value,
        title = stringResource(R.string.common_notice),
        message = stringResource(R.string.common_no_permission_tips),
        arrangement = NewButtonArrangement.Single,
        confirmText = stringResource(R.string.got_it),
        onFirst = { state.value = false },
        onDismissRequest = { state.value = false },
    )
}

/** Confirm a discount step: shown while the state holds true; confirm clears it and runs onConfirm. */
@Composable
fun ConfirmDiscountDialog(state: MutableState<Boolean>, onConfirm: () -> Unit) {
    NewCommonDialog(
        show = state.value,
        title = stringResource(R.string.confirm_discount),
        arrangement = NewButtonArrangement.Horizontal,
        onFirst = {
            state.value = false
            onConfirm()
        },
        onCancel = { state.value = false },
        onDismissRequest = { state.value = false },
    )
}

/** The cancel-order dialog's body: the question and the reason typed (up to 120 characters). */
@Composable
private fun CancelReasonInput(reason: MutableState<String>) {
    Column(
        modifier = Modifier.padding(bottom = 24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = stringResource(R.string.sure_to_cancel_order),
            style = AppTypography.body().copy(color = AppColors.textPrimary())
        )
        InputItem(
            imeAction = ImeAction.Done,
            value = reason.value,
            hint = stringResource(R.string.enter_cancel_reason),
            onValueChange = { reason.value = it },
            maxLines = 10,
            alignment = Alignment.TopStart,
            maxLength = 120,
        )
    }
}

/**
 * The reason for cancelling an order, typed in: shown while the state holds true; confirm clears
 * it and hands on the reason and its kind ("other" for a typed reason).
 */
@Composable
fun CancelReasonDialog(state: MutableState<Boolean>, onConfirm: (reason: String, reasonEnum: String) -> Unit) {
    val reason = remember(state.value) { mutableStateOf("") }
    NewCommonDialog(
        show = state.value,
        title = stringResource(R.string.cancel_order),
        arrangement = NewButtonArrangement.Horizontal,
        onFirst = {
            state.value = false
            onConfirm(reason.value, "other")
        },
        onCancel = { state.value = false },
        onDismissRequest = { state.value = false },
        content = { CancelReasonInput(reason) },
    )
}

/**
 * The reason for cancelling an order, typed in, as the delivery page calls it: save gets the
 * reason and its position in the reason list (0, the typed reason); close closes it.
 */
@Composable
fun CancelReasonDialog(save: (cancelReason: String, reasonIndex: Int) -> Unit, close: () -> Unit) {
    val reason = remember { mutableStateOf("") }
    NewCommonDialog(
        show = true,
        title = stringResource(R.string.cancel_order),
        arrangement = NewButtonArrangement.Horizontal,
        onFirst = { save(reason.value, 0) },
        onCancel = close,
        onDismissRequest = close,
        content = { CancelReasonInput(reason) },
    )
}

/**
 * A count picker (e.g. guests or tabs): minus / the count / plus, then confirm with the count.
 * onIncrease is told each time plus is tapped.
 */
@Composable
fun CountPickerDialog(
    initialCount: Int,
    onConfirm: (Int) -> Unit,
    onIncrease: () -> Unit = {},
    onDismiss: () -> Unit,
) {
    val count = remember { mutableIntStateOf(initialCount.coerceAtLeast(1)) }
    NewCommonDialog(
        show = true,
        title = stringResource(R.string.select_quantity),
        arrangement = NewButtonArrangement.Horizontal,
        onFirst = { onConfirm(count.intValue) },
        onCancel = onDismiss,
        onDismissRequest = onDismiss,
        content = {
            Row(
                modifier = Modifier.padding(bottom = 32.dp),
                horizontalArrangement = Arrangement.spacedBy(24.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                StepButton("-", enabled = count.intValue > 1) { count.intValue -= 1 }
                Text(text = count.intValue.toString(), style = AppTypography.headline.copy(color = AppColors.textPrimary()))
                StepButton("+", enabled = true) {
                    count.intValue += 1
                    onIncrease()
                }
            }
        },
    )
}

@Composable
private fun StepButton(sign: String, enabled: Boolean, onClick: () -> Unit) {
    Box(
        modifier = Modifier
            .size(48.dp)
            .border(1.dp, if (enabled) AppColors.accent else AppColors.borderColor(), AppShapes.card)
            .clickableNoIndication(enabled = enabled) { onClick() },
        contentAlignment = Alignment.Center
    ) {
        Text(text = sign, style = AppTypography.headline.copy(color = if (enabled) AppColors.accent else AppColors.textHint()))
    }
}

/** A staff account's name for the list: its nickname or name, else its text. */
private fun accountName(account: Any?): String {
    if (account == null) return ""
    for (getter in listOf("getNickname", "getNick_name", "getName", "getUser_name", "getUsername")) {
        val value = runCatching { account.javaClass.getMethod(getter).invoke(account) }.getOrNull()
        if (value is String && value.isNotBlank()) return value
    }
    return account.toString()
}

@Composable
private fun <T> AccountList(accounts: List<T>, selected: MutableState<Int>) {
    LazyColumn(
        modifier = Modifier.fillMaxWidth().heightIn(max = 400.dp).padding(bottom = 24.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        itemsIndexed(accounts) { index, account ->
            val on = index == selected.value
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(56.dp)
                    .background(if (on) AppColors.selectedBackground else Color.White, AppShapes.card)
                    .border(1.dp, if (on) AppColors.accent else AppColors.borderColor(), AppShapes.card)
                    .clickableNoIndication { selected.value = index }
                    .padding(horizontal = 16.dp),
                contentAlignment = Alignment.CenterStart
            ) {
                Text(text = accountName(account), style = AppTypography.body().copy(color = AppColors.textPrimary()))
            }
        }
    }
}

/**
 * Pick the staff account to act as: shown while open holds true; confirm with an account picked
 * clears it and hands the account on.
 */
@Composable
fun <T> SelectAccountDialog(open: MutableState<Boolean>, accountList: List<T>, onConfirm: (T) -> Unit) {
    val selected = remember { mutableStateOf(-1) }
    NewCommonDialog(
        show = open.value,
        title = stringResource(R.string.select_staff_account),
        arrangement = NewButtonArrangement.Horizontal,
        onFirst = {
            accountList.getOrNull(selected.value)?.let {
                open.value = false
                onConfirm(it)
            }
        },
        onCancel = { open.value = false },
        onDismissRequest = { open.value = false },
        content = { AccountList(accountList, selected) },
    )
}
