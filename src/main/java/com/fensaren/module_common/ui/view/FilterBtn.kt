/*
 * Provides two Compose filter buttons: a plain one that forwards taps, and a date-range one that
 * opens a calendar picker and reports the chosen range as formatted strings. FilterDateBtn builds
 * its picker once, points it at the date window on each tap, and sends each pick through onConfirm
 * as start-of-day and end-of-day timestamps. The label shows the caller's range, or a placeholder
 * string when the range is not valid.
 */
package com.fensaren.module_common.ui.view

import android.app.Activity
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.fragment.app.FragmentActivity
import com.blankj.utilcode.util.ColorUtils
import com.github.gzuliyujiang.calendarpicker.core.ColorScheme
import com.fensaren.module_common.R
import com.fensaren.module_common.ui.view.dialog.MyCalendarPicker
import dagger.hilt.android.internal.managers.ViewComponentManager.FragmentContextWrapper
import theme.AppColors
import theme.AppShapes
import extensions.isValid
import config.ThemeManager
import app.util.DateFormatter
import java.util.Calendar
import java.util.Date
import java.util.TimeZone

@Composable
fun FilterBtn(
    text: String,
    onClick: () -> Unit
) {
    // Fixed 160dp width with a 104dp text slot leaves room for the 20dp icon inside the 12dp side
    // padding; long labels end in an ellipsis on one line.
    Row(
        modifier = Modifier
            .width(160.dp)
            .height(40.dp)
            .clip(shape = AppShapes.buttonShape())
            .background(color = AppColors.inputBackground())
            .padding(
                start = 12.dp,
                end = 12.dp
            )
            .clickable {
                onClick.invoke()
            },
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        Text(
            modifier = Modifier.width(104.dp),
            text = text,
            color = AppColors.textPrimary(),
            fontSize = 16.sp,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
        Image(
            modifier = Modifier.size(20.dp),
            painter = painterResource(id = R.drawable.ic_expand_down),
            contentDescription = null
        )
    }
}

@Composable
fun FilterDateBtn(
    activity: Activity? = null,
    startDate: Long? = null,
    endDate: Long? = null,
    onConfirm: (String, String) -> Unit,
    onCancel: () -> Unit
) {
    ThemeManager.colorConfig().contentBackgroundColor(0)
    // When no activity is passed, the composition context must be a FragmentContextWrapper whose
    // base is a FragmentActivity, otherwise these casts throw.
    val activityFragment = activity ?: (LocalContext.current as FragmentContextWrapper).baseContext as FragmentActivity
    // remember has no keys, so the picker and its listeners are built once and keep the onConfirm
    // and onCancel lambdas from the first composition.
    val picker = remember {
        MyCalendarPicker(activityFragment, R.style.dialog_date).apply {
            getCancelView().setTextColor(ColorUtils.string2Int("#FF28282C"))
            getConfirmView().setTextColor(ColorUtils.string2Int("#FF3370FE"))
            setColorScheme(
                ColorScheme()
                    .daySelectBackgroundColor(ColorUtils.string2Int("#FF3370FE"))
                    .dayStressTextColor(ColorUtils.string2Int("#FF3370FE"))
            )

            // These lambda parameters shadow the composable's startDate and endDate, so the
            // strings come from the picker's selection. The start gets midnight and the end the
            // last second of its day, giving yyyy-MM-dd 00:00:00 and yyyy-MM-dd 23:59:59 in
            // 24-hour mode. In 12-hour mode they become 00:00:00 and 11:59:59 plus the AM and PM
            // labels.
            setOnRangeDatePickListener { startDate, endDate ->
                onConfirm.invoke(
                    if (DateFormatter.is12Hour()) DateFormatter.format(startDate, "yyyy-MM-dd") + " 00:00:00 " + DateFormatter.amPmLabel("AM") else DateFormatter.format(startDate, "yyyy-MM-dd") + " 00:00:00",
                    if (DateFormatter.is12Hour()) DateFormatter.format(endDate, "yyyy-MM-dd") + " 11:59:59 " + DateFormatter.amPmLabel("PM") else DateFormatter.format(endDate, "yyyy-MM-dd") + " 23:59:59"
                )
                this.cancel()
            }
            // Replacing the cancel view's click listener means the picker only closes through the
            // cancel call here, after onCancel runs.
            getCancelView().setOnClickListener {
                onCancel.invoke()
                this.cancel()
            }
        }
    }
    // This flag only controls the label; the preselection below uses its own null and positive
    // checks.
    val isRangeDate = startDate.isValid() && endDate.isValid()
    Row(
        modifier = Modifier
            .width(250.dp)
            .height(40.dp)
            .clip(shape = AppShapes.buttonShape())
            .background(color = AppColors.inputBackground())
            .padding(
                start = 12.dp,
                end = 12.dp
            )
            .clickable {
                // The window is built in DateFormatter's time zone, truncated to midnight so every
                // bound falls on a day boundary.
                val calendar = Calendar.getInstance(TimeZone.getTimeZone(DateFormatter.timeZoneId))
                calendar.apply {
                    set(Calendar.HOUR_OF_DAY, 0)// 24小时制
                    set(Calendar.MINUTE, 0)
                    set(Calendar.SECOND, 0)
                    set(Calendar.MILLISECOND, 0)
                }
                val time = calendar.time.time
                val maxTime = Date(time)
                // The window is taken from today's midnight T. The default selection starts at T
                // minus two days. After moving forward two days again, one year is subtracted, so
                // the selectable range is T minus one year to T.
                calendar.apply {
                    add(Calendar.DAY_OF_YEAR, -2)
                }
                // default selection: the last two days up to today
                val defaultStartTime = calendar.time.time
                calendar.apply {
                    add(Calendar.DAY_OF_YEAR, 2)
                    add(Calendar.YEAR, -1)
                }
                val minTime = Date(calendar.time.time)
                println("min: $minTime max: $maxTime")
                picker.setRangeDate(minTime, maxTime)
                // A caller range is preselected only when both values are non-null and positive;
                // otherwise the default two-days-to-today selection is used.
                if (startDate != null && startDate > 0 && endDate != null && endDate > 0) {
                    picker.setSelectedDate(startDate, endDate)
                } else {
                    picker.setSelectedDate(defaultStartTime, time)
                }
                picker.show()
            },
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        Row(
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.Start
        ) {
            // The label shows start ~ end as yyyy-MM-dd from the caller's values, not from the
            // last pick, so it changes only when the caller passes new dates.
            if (isRangeDate) {
                Text(
                    text = DateFormatter.formatMillis(startDate!!, "yyyy-MM-dd"),
                    color = Color.White,
                    fontSize = 16.sp,
                    maxLines = 1,
                )
                Text(
                    text = "~",
                    color = AppColors.textAccent(),
                    modifier = Modifier.padding(start = 8.dp, end = 8.dp),
                    fontSize = 16.sp,
                )

                Text(
                    text = DateFormatter.formatMillis(endDate!!, "yyyy-MM-dd"),
                    color = Color.White,
                    fontSize = 16.sp,
                    maxLines = 1,
                )
            } else {
                Text(
                    text = stringResource(id = R.string.history_list_date),
                    color = Color.White,
                    fontSize = 16.sp,
                    maxLines = 1,
                )

            }
        }
        Image(
            modifier = Modifier.size(20.dp),
            painter = painterResource(id = R.drawable.ic_date),
            contentDescription = null
        )
    }
}
