/*
 * Builds the end-of-shift screens in Compose. A closeable dialog shows the shift card, the
 * expected cash, the counted cash and the over or short amount, with a calculator panel for
 * entering the counted cash. A success dialog follows, offering to keep working, lock the screen
 * or log out, or print the shift. Every composable gets its view models through viewModel(), which
 * returns one instance per owner and class, so all of them read and write the same
 * GetOffStatViewModel. Visibility is driven only by that view model's isDialogVisible and
 * isSuccessVisible flags.
 */
package app.composables

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusEvent
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.viewmodel.compose.viewModel
import com.blankj.utilcode.util.KeyboardUtils
import com.fensaren.module_common.ext.clickableNoIndication
import com.fensaren.module_common.ui.view.CommonCloseableDialog
import com.fensaren.module_common.ui.view.CommonDivider
import com.fensaren.module_home.R
import com.fensaren.module_home.change_schedule.getoff.GetOffStatViewModel
import com.fensaren.module_home.change_schedule.ui.view.ShiftInfoCard
import com.fensaren.module_home.change_schedule.view_model.ShiftViewModel
import analytics.AnalyticsTracker
import app.calculator.CalculatorLayouts
import app.calculator.ui.CalculatorController
import app.calculator.ui.CalculatorPanel
import app.common.ui.ToastManager
import app.common.util.MoneyFormatter
import app.event.EventBusHolder
import app.shift.ShopSettingsStore
import app.theme.AppColors2
import app.theme.AppShapes
import app.theme.AppTypography
import kotlinx.coroutines.launch
import kotlin.math.abs

/**
 * Draws nothing unless getOffViewModel.isSuccessVisible is true. Every button clears that flag
 * before doing its own work, so the dialog closes before any follow-up action runs.
 */
@Composable
fun EndShiftSuccessDialog() {
    val getOffViewModel = viewModel<GetOffStatViewModel>()
    val shiftViewModel = viewModel<ShiftViewModel>()
    // True when no shift is ongoing. In that case the lock or logout button is added and the keep
    // button becomes outlined. While shifts are still ongoing, only the keep and print buttons
    // show, and keep is filled with the primary color.
    val isHideButton = !shiftViewModel.ongoingShiftsState.value
    // Remembered at function level, outside the isSuccessVisible check, so hiding the dialog does
    // not cancel coroutines launched from its buttons while this composable stays composed.
    val coroutineScope = rememberCoroutineScope()

    if (getOffViewModel.isSuccessVisible) {
        // Back press and outside taps are both disabled, so in practice the buttons are the only
        // way out. onDismissRequest does the same as the keep button.
        Dialog(
            onDismissRequest = {
                getOffViewModel.setSuccessVisible(false)
                getOffViewModel.finishShift()
            },
            properties = DialogProperties(
                dismissOnBackPress = false,
                dismissOnClickOutside = false,
                usePlatformDefaultWidth = false
            )
        ) {
            // A fixed 398dp width is needed because usePlatformDefaultWidth is false, so the
            // platform supplies no default width.
            Column(
                modifier = Modifier
                    .width(398.dp)
                    .background(
                        color = Color.White,
                        shape = AppShapes.dialogShape()
                    )
                    .padding(40.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Image(
                    painter = painterResource(R.drawable.ic_end_shift_success),
                    contentDescription = null,
                    modifier = Modifier.size(38.dp)
                )

                Spacer(Modifier.size(8.dp))

                Text(
                    text = stringResource(R.string.shift_ended),
                    modifier = Modifier.wrapContentSize(),
                    style = AppTypography.headline().copy(
                        color = AppColors2.textPrimary()
                    )
                )

                Spacer(Modifier.size(34.dp))

                if (isHideButton) {
                    // Collected as state so the label switches between lock screen and logout
                    // whenever the store value changes. The click handler reads .value again at
                    // click time, so the action matches the current value.
                    val autoLockScreen = ShopSettingsStore.loadingState.collectAsState()

                    Text(
                        text = stringResource(if (autoLockScreen.value) {
                            R.string.shift_end_done_lock_screen
                        } else {
                            R.string.shift_end_done_logout
                        }),
                        modifier = Modifier
                            .height(40.dp)
                            .fillMaxWidth()
                            .background(
                                color = AppColors2.primaryColor(),
                                shape = AppShapes.buttonShape()
                            )
                            .wrapContentHeight(Alignment.CenterVertically)
                            .clickableNoIndication {
                                // The remind flag is turned off on both branches, before either
                                // locking or logging out.
                                getOffViewModel.setSuccessVisible(false)
                                shiftViewModel.setRemindEnabled(false)
                                // Lock path: the coroutine first records the click, then sends a
                                // page change to "home", and only then awaits the event. When the
                                // value is false, the view model logs out instead.
                                if (ShopSettingsStore.loadingState.value) {
                                    coroutineScope.launch {
                                        AnalyticsTracker.ClickTracker.track()
                                        ToastManager.sendChangePageEvent("home")
                                        EventBusHolder.awaitEvent()
                                    }
                                } else {
                                    getOffViewModel.logout()
                                }
                            },
                        style = AppTypography.headline().copy(
                            color = Color.White
                        ),
                        textAlign = TextAlign.Center
                    )

                    Spacer(Modifier.size(12.dp))
                }

                // Keep button: hides the dialog and calls finishShift, the same two steps as
                // onDismissRequest.
                Text(
                    text = stringResource(R.string.shift_end_done_keep),
                    modifier = Modifier
                        .height(40.dp)
                        .fillMaxWidth()
                        .border(
                            width = 1.dp,
                            color = AppColors2.primaryColor(),
                            shape = AppShapes.buttonShape()
                        )
                        .background(
                            color = if (isHideButton) {
                                Color.White
                            } else {
                                AppColors2.primaryColor()
                            },
                            shape = AppShapes.buttonShape()
                        )
                        .wrapContentHeight(Alignment.CenterVertically)
                        .clickableNoIndication {
                            getOffViewModel.setSuccessVisible(false)
                            getOffViewModel.finishShift()
                        },
                    style = AppTypography.headline().copy(
                        color = if (isHideButton) {
                            AppColors2.primaryColor()
                        } else {
                            Color.White
                        }
                    ),
                    textAlign = TextAlign.Center
                )

                Spacer(Modifier.size(12.dp))

                Text(
                    text = stringResource(R.string.shift_end_done_print_shift),
                    modifier = Modifier
                        .height(40.dp)
                        .fillMaxWidth()
                        .border(
                            width = 1.dp,
                            color = AppColors2.primaryColor(),
                            shape = AppShapes.buttonShape()
                        )
                        .wrapContentHeight(Alignment.CenterVertically)
                        .clickableNoIndication {
                            // Settlement is flagged in progress and the current shift code is set
                            // before the dialog closes. If no shift is selected, the code is set
                            // to an empty string.
                            shiftViewModel.settlementInProgress.value = true
                            val shiftId = shiftViewModel.selectedShift?.id ?: ""
                            shiftViewModel.setCurrentShiftCode(shiftId)
                            getOffViewModel.setSuccessVisible(false)
                            getOffViewModel.finishShift()
                        },
                    style = AppTypography.headline().copy(
                        color = AppColors2.primaryColor()
                    ),
                    textAlign = TextAlign.Center
                )
            }
        }
    }
}

/**
 * Hosts the cash count dialog and always composes the success dialog after it. Which of the two
 * appears depends only on the view model flags.
 */
@Composable
fun GetOffStatDialog() {
    val getOffViewModel = viewModel<GetOffStatViewModel>()
    val shiftViewModel = viewModel<ShiftViewModel>()

    CommonCloseableDialog(
        modifier = Modifier
            .width(408.dp)
            .heightIn(400.dp, 484.dp),
        visible = getOffViewModel.isDialogVisible,
        onClose = {
            getOffViewModel.setDialogVisible(false)
        }
    ) {
        Column(
            modifier = Modifier
                .padding(40.dp)
                .fillMaxWidth()
                .wrapContentHeight(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The shift card is skipped while shiftInfo is null.
            getOffViewModel.shiftInfo?.let { shift ->
                ShiftInfoCard(shift, true)
            }

            Spacer(Modifier.size(24.dp))

            // The expected cash row here and the difference row below appear only when
            // isDeviceSupported() returns false.
            if (!shiftViewModel.isDeviceSupported()) {
                ViewAmount(
                    stringResource(R.string.shift_end_expect_cash),
                    MoneyFormatter.formatMoney(getOffViewModel.expectedCash),
                    editable = false,
                    emphasized = false
                )

                Spacer(Modifier.size(26.dp))
            }

            // An actualCash of -1 means nothing has been entered, and the field shows empty text.
            // Otherwise the currency sign is prefixed to actualCashText as it stands, not run
            // through formatMoney. The no-op onValueChange means the shown text comes only from
            // the view model.
            ViewAmount(
                stringResource(R.string.shift_end_actual_cash),
                if (getOffViewModel.actualCash == -1L) {
                    ""
                } else {
                    MoneyFormatter.getCurrencySign() + getOffViewModel.actualCashText
                },
                onValueChange = {},
                editable = true,
                emphasized = false
            )

            CommonDivider(
                modifier = Modifier
                    .padding(top = 14.dp)
                    .height(1.dp)
                    .fillMaxWidth(),
                color = AppColors2.dividerColor()
            )

            if (!shiftViewModel.isDeviceSupported()) {
                ViewDiff()
            }

            Spacer(Modifier.size(24.dp))

            // Read through .value during composition, so each new calculator output recomposes the
            // panel.
            val calculatorOutput = getOffViewModel.calculatorOutput.value

            CalculatorPanel(
                out = calculatorOutput,
                calculatorController = CalculatorController().apply {
                    registerListener {
                        // The calculator's OK key calls refreshActualCash. That is how a typed
                        // amount reaches actualCash and the row above, and through it the
                        // difference row.
                        setOnOk { getOffViewModel.refreshActualCash() }
                    }
                },
                iconSpecialKeys = CalculatorLayouts.getIconSpecialKeys()
            )
        }
    }

    EndShiftSuccessDialog()
}

/**
 * One row with the title on the left and the amount on the right. When editable is true, the
 * amount is a focused single-line text field instead of plain text. When emphasized is true, both
 * title and amount use the secondary text color; otherwise they use the primary one.
 */
@Composable
fun ViewAmount(
    title: String,
    money: String,
    onValueChange: (String) -> Unit = {},
    editable: Boolean = false,
    emphasized: Boolean = false) {
    val viewModel = viewModel<GetOffStatViewModel>()

    viewModel.refreshData()

    val view = LocalView.current

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = title,
            modifier = Modifier.wrapContentSize(),
            style = AppTypography.body().copy(
                color = if (emphasized) {
                    AppColors2.textSecondary()
                } else AppColors2.textPrimary()
            )
        )

        val focusRequester = remember { FocusRequester() }

        if (editable) {
            // Rebuilt from money on every composition, with the cursor placed after the last
            // character. For example, money "$12" gives selection 3. The assignment inside
            // onValueChange only lasts until the next composition, so the field always follows
            // money.
            var textState = TextFieldValue(
                text = money,
                selection = TextRange(money.length)
            )

            BasicTextField(
                value = textState,
                onValueChange = {
                    textState = it
                    onValueChange(textState.text)
                },
                modifier = Modifier
                    .wrapContentSize()
                    .focusRequester(focusRequester)
                    .onFocusEvent {
                        // The soft keyboard is hidden whenever the field gains focus. The field
                        // keeps its cursor while the system keyboard stays down.
                        if (it.isFocused) {
                            KeyboardUtils.hideSoftInput(view)
                        }
                    },
                textStyle = AppTypography.body().copy(
                    color = AppColors2.accentColor(),
                    textAlign = TextAlign.End
                ),
                singleLine = true,
                maxLines = 1,
                cursorBrush = SolidColor(AppColors2.primaryColor()),
                decorationBox = { innerTextField -> innerTextField() }
            )

            // Keyed on Unit, so focus is requested once when the editable branch enters
            // composition. This shows the cursor and fires the focus handler above.
            LaunchedEffect(Unit) {
                focusRequester.requestFocus()
            }
        } else {
            Text(
                text = money,
                modifier = Modifier.wrapContentSize(),
                style = AppTypography.body().copy(
                    color = if (emphasized) {
                        AppColors2.textSecondary()
                    } else AppColors2.textPrimary()
                )
            )
        }
    }
}

/**
 * Shows the over or short row only when difference is non-zero and actualCash is above zero. Both
 * the -1 "nothing entered" marker and a zero count therefore hide it.
 */
@Composable
fun ViewDiff() {
    val viewModel = viewModel<GetOffStatViewModel>()

    if (viewModel.difference != 0L && viewModel.actualCash > 0L) {
        // A positive difference picks the over label and a negative one picks the short label. The
        // amount is shown as an absolute value, so a difference of -500 gives the short label with
        // formatMoney(500).
        val replenish = stringResource(
            if (viewModel.difference > 0L) {
                R.string.shift_end_over
            } else R.string.shift_end_short
        )

        Spacer(Modifier.size(14.dp))

        ViewAmount(replenish, MoneyFormatter.formatMoney(abs(viewModel.difference)),
            editable = false,
            emphasized = true
        )
    }
}
