/*
 * Lets the user choose a start and end date for the cash box filter and keeps both dates as
 * strings in CashBoxViewModel state. FilterDateView draws the two date fields and opens dialogs
 * that are held by the view model. SelectTime builds the start dialog inside an AndroidView
 * factory, where a Context is available, and stores it there. Choosing a start date builds a new
 * end dialog through createDatePickerDialog and opens it straight away, so the end dialog's lower
 * bound follows the latest start. Picking an end date or resetting the start dialog calls
 * onDateFilterChanged.
 */
package cashbox.filter

import android.content.Context
import android.content.DialogInterface
import android.widget.FrameLayout
import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.viewmodel.compose.viewModel
import com.blankj.utilcode.util.TimeUtils
import com.fensaren.module_common.ext.clickableNoIndication
import com.fensaren.module_common.ui.view.dialog.DatePickerDialog
import com.fensaren.module_home.R
import com.fensaren.module_home.cash_box.CashBoxViewModel
import app.util.DateFormatter
import app.common.util.StringResUtils
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography
import java.util.Calendar
import java.util.Date
import java.util.Locale

@Composable
fun FilterDateView() {
    // With the default key and the same owner, viewModel() returns the same CashBoxViewModel here
    // and in SelectTime. That shared instance is how the dialogs built there reach these click
    // handlers.
    val viewModel: CashBoxViewModel = viewModel()
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(
            stringResource(R.string.common_date),
            style = AppTypography.body().copy(
                color = AppColors2.textPrimary()
            )
        )
        Spacer(
            Modifier.width(12.dp)
        )
        Box(
            modifier = Modifier
                .height(32.dp)
                .width(298.dp)
                .border(
                    1.dp, AppColors2.borderColor(), AppShapes.borderShape()
                ),
            contentAlignment = Alignment.TopStart
        ) {
            Row(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(horizontal = 12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    viewModel.startTime().value.ifBlank {
                        stringResource(R.string.common_start)
                    }, modifier = Modifier
                        .width(108.dp)
                        .clickableNoIndication {
                            // The safe call does nothing until SelectTime's factory has stored the
                            // start dialog.
                            viewModel.startDatePickerDialog()?.show()
                        }, textAlign = TextAlign.Center, style = AppTypography.body().copy(
                        color = if (viewModel.startTime().value.isBlank()) AppColors2.textHint() else AppColors2.textPrimary()
                    )
                )
                Text(
                    "-", modifier = Modifier
                        .width(30.dp),
                    textAlign = TextAlign.Center,
                    style = AppTypography.body().copy(
                        color = AppColors2.textHint()
                    )
                )
                Text(
                    viewModel.endTime().value.ifBlank {
                        stringResource(R.string.common_end)
                    },
                    modifier = Modifier.width(108.dp)
                        .clickableNoIndication {
                            // The end field does nothing until a start date exists. Only the start
                            // dialog's date and reset callbacks create the end dialog, so it is
                            // null before then.
                            if (viewModel.startTime().value.isNotBlank()) viewModel.endDatePickerDialog()?.show()
                        }, textAlign = TextAlign.Center,
                    style = AppTypography.body().copy(
                        color = if (viewModel.endTime().value.isBlank()) AppColors2.textHint() else AppColors2.textPrimary()
                    ),
                )
                Spacer(Modifier)
                Image(
                    painter = painterResource(id = R.drawable.ic_date_logo),
                    contentDescription = null,
                    modifier = Modifier
                        .size(16.dp)
                        .clickableNoIndication {
                            // The calendar icon opens the start dialog, the same as tapping the
                            // start field.
                            viewModel.startDatePickerDialog()?.show()
                        }
                )
            }
        }
        // This sits in the row only to set up the dialogs, and it shows an empty FrameLayout.
        SelectTime()
    }

}

@Composable
fun SelectTime() {
    val viewModel: CashBoxViewModel = viewModel()
    val mCalendar: Calendar = Calendar.getInstance()
    // The factory runs when the AndroidView is first created, not on each recomposition. The start
    // dialog and its listeners therefore capture this context and the calendar from that first
    // composition.
    AndroidView(factory = { context ->
        val rootView = FrameLayout(context)
        val startTimeListener =
            DatePickerDialog.OnDateSetListener { view, year, month, dayOfMonth ->
                // Keep only the date part of the formatted value
                viewModel.startTime().value = String.format(
                    "%s-%s-%s 00:00:00", year, (month + 1), dayOfMonth
                ).let { it.substring(0, it.indexOf("00")) }
                // A new end dialog is built on every start pick, so its minDate is the start date
                // just chosen.
                viewModel.setEndDatePickerDialog(
                    createDatePickerDialog(
                        context, viewModel.startTime(), viewModel.endTime(), viewModel
                    )
                )
                // Opening the end dialog at once turns choosing a range into a single flow.
                viewModel.endDatePickerDialog()?.show()
            }
        val datePickerDialog = DatePickerDialog(
            context, R.style.dialog_date, startTimeListener,
            mCalendar.get(Calendar.YEAR),
            mCalendar.get(Calendar.MONTH),
            mCalendar.get(Calendar.DAY_OF_MONTH)
        )
        viewModel.setStartDatePickerDialog(datePickerDialog)
        viewModel.startDatePickerDialog()?.setButton(
            DialogInterface.BUTTON_NEUTRAL,
            StringResUtils.getStringResource(R.string.common_reset)
        ) { dialog, which ->
            viewModel.startTime().value =
                TimeUtils.date2String(Date(), DateFormatter.getFormat("yyyy-MM-dd", Locale.getDefault()))
            // Reset makes the range a single day, from today to today.
            viewModel.endTime().value = viewModel.startTime().value
            viewModel.setEndDatePickerDialog(
                createDatePickerDialog(
                    context, viewModel.startTime(), viewModel.endTime(), viewModel
                )
            )
            // Unlike picking a start date, reset notifies the filter at once because both ends are
            // now set.
            viewModel.onDateFilterChanged()
        }
        // Only the last three months up to today can be picked
        viewModel.startDatePickerDialog()?.datePicker?.apply {
            // mCalendar is reused here after the dialog's initial date has already been read from
            // it, so moving it back three months affects only minDate. A day in May, for example,
            // gives the same day in February as the earliest choice.
            maxDate = Date().time
            mCalendar.time = Date()
            mCalendar.add(Calendar.MONTH, -3)
            minDate = TimeUtils.date2Millis(mCalendar.time)
        }
        viewModel.startDatePickerDialog()?.setTitleText(StringResUtils.getStringResource(R.string.common_start_time))
        rootView
    })

}

/**
 * Builds the end-date dialog, which opens on today. Its upper bound is now, and its lower bound is
 * the start date when one is set, otherwise three months ago. startTime is read only while the
 * dialog is being built, so callers rebuild the dialog after the start changes.
 */
fun createDatePickerDialog(
    context: Context,
    startTime: MutableState<String>,
    endTime: MutableState<String>,
    viewModel: CashBoxViewModel
): DatePickerDialog {
    val mCalendar: Calendar = Calendar.getInstance()

    // The text is cut before its first "00". Year 2024, month index 2 and day 5 give "2024-3-5
    // 00:00:00", which is cut to "2024-3-5 " with no zero padding.
    val endTimeListener =
        DatePickerDialog.OnDateSetListener { view, year, month, dayOfMonth ->
            endTime.value = String.format("%s-%s-%s 00:00:00", year, (month + 1), dayOfMonth)
                .let { it.substring(0, it.indexOf("00")) }
            // Picking an end date completes the range, so the filter is notified here.
            viewModel.onDateFilterChanged()
        }

    val dialog = DatePickerDialog(
        context,
        R.style.dialog_date,
        endTimeListener,
        mCalendar.get(Calendar.YEAR),
        mCalendar.get(Calendar.MONTH),
        mCalendar.get(Calendar.DAY_OF_MONTH)
    )

    // Reset clears only the end date and does not call onDateFilterChanged.
    dialog.setButton(
        DialogInterface.BUTTON_NEUTRAL,
        StringResUtils.getStringResource(R.string.common_reset)
    ) { dialogInterface, i ->
        endTime.value = ""
    }
    dialog.datePicker.maxDate = Date().time

    mCalendar.time = Date()
    mCalendar.add(Calendar.MONTH, -3)
    // startTime is parsed with the yyyy-MM-dd pattern, the same pattern the start dialog's reset
    // writes.
    dialog.datePicker.minDate = if (startTime.value.isBlank()) TimeUtils.date2Millis(mCalendar.time)
    else TimeUtils.string2Millis(startTime.value, DateFormatter.getFormat("yyyy-MM-dd", Locale.getDefault()))
    dialog.setTitleText(StringResUtils.getStringResource(R.string.common_end_time))
    return dialog
}
