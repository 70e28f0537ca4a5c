/*
 * Shows a fixed-width closeable dialog with a title, the current user's nickname, a live clock and
 * a money amount entered on a calculator keypad. Its visibility comes from
 * ShiftViewModel.isGateOpen(). Closing the dialog calls setIsSaveEnabled(false); pressing OK on
 * the keypad also calls setClockInVisible(true). The amount box and the keypad both read the view
 * model's calculatorOutputState. A coroutine started in a DisposableEffect rewrites the clock text
 * through formatNow each second until the dialog leaves composition.
 */
package com.fensaren.module_home.change_schedule.ui.view

import androidx.compose.foundation.Image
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.calculator.CalculatorLayouts
import app.calculator.ui.CalculatorController
import calculator.CalculatorView
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography
import app.common.util.MoneyFormatter
import app.shift.ShopSettingsStore
import app.util.DateFormatter
import com.fensaren.module_common.ui.view.CommonCloseableDialog
import com.fensaren.module_home.R
import com.fensaren.module_home.change_schedule.view_model.ShiftViewModel
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Gets the ShiftViewModel scoped to the current ViewModelStoreOwner, so the dialog shares its
 * gate, save and clock-in state with other screens using that owner.
 */
@Composable
fun CurrentShiftDialogView() {
    val shiftViewModel = viewModel<ShiftViewModel>()

    // The clock starts with the current time, so the dialog never shows an empty clock before the
    // first tick.
    val nowText = remember { mutableStateOf(formatNow()) }
    // Refresh the displayed time once per second while the dialog is shown
    DisposableEffect(Unit) {
        val updateJob = GlobalScope.launch {
            // The first wait comes before the first update because the remembered state already
            // holds the time from composition; the first refresh then lands about one second
            // later.
            delay(1000L)
            while (true) {
                nowText.value = formatNow()
                delay(1000L)
            }
        }

        onDispose {
            // Without this cancel the endless loop would keep writing to the state after the
            // dialog is gone, because GlobalScope is not tied to the composition.
            updateJob.cancel()
        }
    }

    // The dialog is always composed here; whether it is drawn depends only on isGateOpen(), and
    // its height stays between 402 and 454 dp.
    CommonCloseableDialog(
        modifier = Modifier
            .width(408.dp)
            .heightIn(min = 402.dp, max = 454.dp),
        visible = shiftViewModel.isGateOpen(),
        onCloseRequest = {
            shiftViewModel.setIsSaveEnabled(false)
        }
    )
    {
        Column(
            modifier = Modifier
                .padding(40.dp)
                .fillMaxWidth()
                .wrapContentHeight(),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                modifier = Modifier.wrapContentSize(),
                text = stringResource(id = R.string.shift_start_shift_dialog_title),
                style = AppTypography.titleStyle().copy(color = AppColors2.primaryText()),
            )
            Row (
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 28.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                Row (
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    Image (
                        painter = painterResource(R.drawable.ic_start_shift_staff_icon),
                        contentDescription = null,
                        modifier = Modifier.size(24.dp)
                    )
                    // This value is read during composition. A null current user, or a null
                    // nickname, shows an empty name, and the name is cut with an ellipsis past 150
                    // dp.
                    val currentUser = ShopSettingsStore.instance.currentUser.value
                    val nickname = currentUser?.nickname ?: ""
                    Text(
                        text = nickname,
                        modifier = Modifier.widthIn(max = 150.dp),
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        style = AppTypography.nameStyle()
                            .copy(color = AppColors2.nameText())
                    )
                }
                Text (
                    text = nowText.value,
                    style = AppTypography.timeStyle().copy(
                        color = AppColors2.timeText()
                    )
                )
            }
            Box(
                modifier = Modifier
                    .padding(top = 8.dp)
                    .fillMaxWidth()
                    .height(50.dp)
                    .border(1.dp, AppColors2.inputBorder(), AppShapes.inputShape())
                    .background(Color.White),
                contentAlignment = Alignment.Center
            ) {
                val inputState = shiftViewModel.calculatorOutputState.value
                // showText must hold a String, or the cast throws. An empty string shows the
                // currency sign followed by "0"; "12.5" shows the sign followed by "12.5".
                val text = (inputState.showText.value as String).let {
                    if (it.isEmpty()) MoneyFormatter.currencySign + "0" else MoneyFormatter.currencySign + it
                }
                Text(
                    text = text,
                    style = AppTypography.amountStyle()
                        .copy(color = AppColors2.primaryText())
                )
            }
            Box (
                modifier = Modifier
                    .padding(top = 24.dp)
                    .fillMaxWidth(),
                contentAlignment = Alignment.TopStart
            ) {
                // The same output state as the amount box above, so both show the calculator's
                // current value.
                val calculatorOutput = shiftViewModel.calculatorOutputState.value
                // The controller is not remembered, so every recomposition of this Box builds a
                // new one and registers the OK listener again.
                val controller = CalculatorController().apply {
                    registerListener {
                        // Pressing OK first disables saving and then makes the clock-in step
                        // visible, in that order.
                        setOnOk {
                            shiftViewModel.setIsSaveEnabled(false)
                            shiftViewModel.setClockInVisible(true)
                        }
                    }
                }

                CalculatorView(
                    output = calculatorOutput,
                    controller = controller,
                    specialRightKeys = CalculatorLayouts.specialKeysStart
                )
            }
        }
    }

}

/**
 * Formats the current system time with DateFormatter, so the clock follows the device's 12- or
 * 24-hour setting.
 */
fun formatNow(): String {
    val now = System.currentTimeMillis()
    // In 12-hour mode, 14:05:09 comes out as 02:05:09 followed by a PM marker; otherwise it shows
    // as 14:05:09. Both patterns put the date first.
    val pattern = if (DateFormatter.is12HourFormat()) "yyyy-MM-dd hh:mm:ss a" else "yyyy-MM-dd HH:mm:ss"
    return DateFormatter.format(now, pattern)
}
