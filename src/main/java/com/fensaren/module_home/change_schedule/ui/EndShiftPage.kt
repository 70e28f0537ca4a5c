/*
 * Lays out a cash-count screen whose title and prompt switch on showPrintFlow. It holds a
 * currency-prefixed amount field, an optional cash-drawer button, and cancel and confirm buttons.
 * Confirm parses the typed text with parseAmount and hands the minor-unit total to onConfirm.
 * Three dialogs sit outside the column; each is shown by a ShiftManagementViewModel StateFlow and
 * hidden again through the view model's hide methods.
 */
package com.fensaren.module_home.change_schedule.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Button
import androidx.compose.material.OutlinedButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import app.common.util.MoneyFormatter
import com.fensaren.data.change_schedule.model.CashCounting
import com.fensaren.module_home.R
import com.fensaren.module_home.change_schedule.ui.view.EndShiftConfirmDialog
import com.fensaren.module_home.change_schedule.ui.view.EndShiftSuccessDialog
import com.fensaren.module_home.change_schedule.ui.view.ShiftInfoCard
import com.fensaren.module_home.change_schedule.ui.view.StartShiftConfirmDialog
import com.fensaren.module_home.change_schedule.view_model.ShiftManagementViewModel
import theme.AppTypography

/**
 * Cash count of a shift: the starting cash when a shift starts (showPrintFlow false) or the counted
 * cash when it ends (showPrintFlow true). The amount is typed in minor units' display form
 * (e.g. "12.50") and handed to onConfirm in minor units.
 */
@Composable
fun EndShiftPage(
    viewModel: ShiftManagementViewModel,
    cashCounting: CashCounting?,
    onBack: () -> Unit,
    onConfirm: (Long) -> Unit,
    onEndConfirm: (Long) -> Unit,
    onPrint: () -> Unit,
    onOpenCashBox: () -> Unit,
    onStart: () -> Unit,
) {
    // isEnd picks the title and prompt texts, and it also forces the cash-drawer button to show.
    val isEnd = viewModel.showPrintFlow.value
    val shift = viewModel.selectedShiftFlow.value
    // remember keeps the typed text across recompositions, but it starts empty each time the page
    // enters composition. It is not stored in the view model.
    val amountText = remember { mutableStateOf("") }
    val endDialogVisible by viewModel.endShiftDialogState.collectAsState()
    val editDialogVisible by viewModel.editDialogState.collectAsState()
    val endedDialogVisible by viewModel.shiftEndFailedDialogFlow.collectAsState()
    // The collected shiftId value is what the end dialog shows as the actual cash and passes to
    // onEndConfirm.
    val countedAmount by viewModel.shiftId.collectAsState()

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White)
            .padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        Text(
            text = stringResource(if (isEnd) R.string.shift_ending_shift else R.string.shift_start_shift),
            style = AppTypography.title(),
        )
        // The info card appears only while a shift is selected.
        if (shift != null) {
            ShiftInfoCard(shift, isEnd)
        }
        Text(
            text = stringResource(if (isEnd) R.string.shift_end_actual_cash else R.string.print_start_cash),
            style = AppTypography.body(),
        )
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(text = MoneyFormatter.currencySign, style = AppTypography.value())
            BasicTextField(
                value = amountText.value,
                onValueChange = { text ->
                    // Digits and one decimal point only.
                    if (text.count { it == '.' } <= 1 && text.all { it.isDigit() || it == '.' }) {
                        // A rejected edit keeps the previous text, so typing "1.2." onto "1.2" is
                        // ignored. Clearing the field passes both checks.
                        amountText.value = text
                    }
                },
                singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                textStyle = AppTypography.value(),
                modifier = Modifier
                    .weight(1f)
                    .height(48.dp)
                    .testTag("shift_cash_amount"),
                decorationBox = EndShiftPageComposables.innerTextFieldContainer,
            )
            // The button shows when the counting data says the drawer is open, or whenever a shift
            // is ending. A null cashCounting counts as not open.
            if (cashCounting?.is_open == true || isEnd) {
                OutlinedButton(onClick = onOpenCashBox, modifier = Modifier.padding(start = 12.dp)) {
                    // The button's RowScope is passed explicitly as the lambda's receiver
                    // argument.
                    EndShiftPageComposables.openCashDrawerIconContent(this)
                }
            }
        }
        Spacer(Modifier.size(8.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp), modifier = Modifier.fillMaxWidth()) {
            OutlinedButton(onClick = onBack, modifier = Modifier.weight(1f).testTag("shift_cancel")) {
                EndShiftPageComposables.cancelButtonContent(this)
            }
            // The text is parsed only at click time, so a blank field confirms 0.
            Button(
                onClick = { onConfirm(parseAmount(amountText.value)) },
                modifier = Modifier.weight(1f).testTag("shift_confirm"),
            ) {
                Text(text = stringResource(R.string.common_confirm))
            }
        }
    }

    // expectedCash falls back to 0 when no shift or cash drawer summary is loaded.
    EndShiftConfirmDialog(
        visible = endDialogVisible,
        onDismiss = { viewModel.hideEndShiftDialog() },
        onConfirmClick = { onEndConfirm(countedAmount) },
        expectedCash = shift?.cashDrawerSummary?.expectedCash ?: 0L,
        actualCash = countedAmount,
    )
    // cashAmount comes from editShiftId, not from the typed field.
    StartShiftConfirmDialog(
        showDialog = editDialogVisible,
        onDismiss = { viewModel.hideEditDialog() },
        onConfirmClick = onStart,
        cashAmount = viewModel.editShiftId.value,
    )
    // Dismiss and confirm both hide the dialog flag and then go back; the print action leaves the
    // dialog open.
    EndShiftSuccessDialog(
        visible = endedDialogVisible,
        onDismiss = {
            viewModel.hideShiftEndFailedDialog()
            onBack()
        },
        onConfirmClick = {
            viewModel.hideShiftEndFailedDialog()
            onBack()
        },
        onPrintClick = onPrint,
    )
}

/** "12.5" → 1250 with two decimal places (the shop's money precision). */
private fun parseAmount(text: String): Long {
    // Blank or whitespace-only text parses as 0.
    if (text.isBlank()) return 0L
    // decimalPlaces sets both how many fraction digits are kept and the scale factor.
    val places = MoneyFormatter.decimalPlaces
    // The input filter allows at most one '.', so parts has one or two elements.
    val parts = text.split('.')
    // A leading '.' (".5") leaves an empty whole part, which is treated as 0. A whole part that
    // doesn't parse as Long also becomes 0.
    val whole = parts[0].ifEmpty { "0" }.toLongOrNull() ?: 0L
    // Extra fraction digits are cut off, not rounded, and short ones are padded. With 2 places,
    // "12.5" gives "50" and "12.999" gives "99".
    val fraction = parts.getOrNull(1).orEmpty().take(places).padEnd(places, '0')
    var factor = 1L
    // factor ends as 10^places, for example 100 for 2 places and 1 for 0 places.
    repeat(places) { factor *= 10 }
    // With 2 places, "12.5" gives 12*100 + 50 = 1250 and "7" gives 700 + 0. With 0 places the
    // fraction is empty and adds 0.
    return whole * factor + (fraction.ifEmpty { "0" }.toLongOrNull() ?: 0L)
}
