/*
 * Draws the three attendance dialogs from state held in AttendanceViewModel: a PIN keypad, a
 * success message and an error message. Keys only forward digits and deletions to the view model,
 * which owns the digit list and decides when to act, and the dialogs appear and disappear as the
 * view model's state values change. Closing the success dialog tells the view model the clock-in
 * or clock-out is finished, while closing the error dialog only hides it.
 */
package com.fensaren.module_home.attendance.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.AlertDialog
import androidx.compose.material.Button
import androidx.compose.material.OutlinedButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.module_common.ui.view.CommonCloseableDialog
import com.fensaren.module_home.R
import com.fensaren.module_home.attendance.AttendanceViewModel
import theme.AppTypography

/**
 * The attendance dialogs: the 4-digit PIN pad (clock-in/out starts when the 4th digit is entered),
 * the success message and the failure message.
 */
@Composable
fun AttendanceUi() {
    // This is the same view model instance as the list page beside it, since both ask the same
    // owner.
    val viewModel: AttendanceViewModel = viewModel()

    // Dismissing the keypad drops any digits typed, so the next opening starts empty.
    CommonCloseableDialog(
        visible = viewModel.pinInputVisible.value,
        onDismissRequest = {
            viewModel.pinDigits.clear()
            viewModel.pinInputVisible.value = false
        },
    ) {
        Column(
            modifier = Modifier.width(360.dp).padding(32.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Text(text = stringResource(R.string.attendance_enter_pin), style = AppTypography.title())
            // Filled dots count the digits typed and hollow ones the rest of four, so with 3
            // digits it reads ●●●○.
            Text(
                text = "●".repeat(viewModel.pinDigits.size) + "○".repeat(4 - viewModel.pinDigits.size),
                style = AppTypography.title(),
                modifier = Modifier.testTag("attendance_pin_dots"),
            )
            // The blank key draws an empty 72 dp box so that 0 stays in the middle column.
            listOf(listOf("1", "2", "3"), listOf("4", "5", "6"), listOf("7", "8", "9"), listOf("", "0", "⌫")).forEach { row ->
                Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    // Digit keys pass their label string, and the test tag embeds it, giving
                    // attendance_pin_0 to attendance_pin_9.
                    row.forEach { key ->
                        when (key) {
                            "" -> Row(Modifier.size(72.dp)) {}
                            "⌫" -> OutlinedButton(
                                onClick = { viewModel.removeLastPinDigit() },
                                modifier = Modifier.size(72.dp).testTag("attendance_pin_back"),
                            ) { Text(key) }
                            else -> OutlinedButton(
                                onClick = { viewModel.inputPinDigit(key) },
                                modifier = Modifier.size(72.dp).testTag("attendance_pin_$key"),
                            ) { Text(key) }
                        }
                    }
                }
            }
        }
    }

    // Both the outside dismissal and the button hide the dialog and then call clockInOrOutDone, in
    // that order.
    if (viewModel.clockSuccessShown.value) {
        // The title is the name of the person who clocked, and the body is the view model's
        // message.
        AlertDialog(
            onDismissRequest = {
                viewModel.clockSuccessShown.value = false
                viewModel.clockInOrOutDone()
            },
            title = { Text(text = viewModel.clockerName) },
            text = { Text(text = viewModel.clockMessage, modifier = Modifier.testTag("attendance_clock_message")) },
            confirmButton = {
                Button(
                    onClick = {
                        viewModel.clockSuccessShown.value = false
                        viewModel.clockInOrOutDone()
                    },
                    modifier = Modifier.testTag("attendance_clock_ok"),
                ) { Text(text = stringResource(R.string.common_confirm)) }
            },
        )
    }

    // Unlike the success dialog, dismissing this one does not call clockInOrOutDone.
    if (viewModel.clockErrorShown.value) {
        AlertDialog(
            onDismissRequest = { viewModel.clockErrorShown.value = false },
            text = { Text(text = stringResource(R.string.common_network_error_tips)) },
            confirmButton = {
                Button(onClick = { viewModel.clockErrorShown.value = false }) {
                    Text(text = stringResource(R.string.common_confirm))
                }
            },
        )
    }
}
