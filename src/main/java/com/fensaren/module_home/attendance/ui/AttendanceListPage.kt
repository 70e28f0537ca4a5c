/*
 * Shows a titled, paged list of the shop's staff, one row each with nickname, role, clock-in and
 * clock-out times and shift length. The list page and its rows read the same AttendanceViewModel,
 * and the page hands its paging items back to that view model after each composition.
 */
package com.fensaren.module_home.attendance.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.paging.compose.collectAsLazyPagingItems
import app.util.DateFormatter
import com.fensaren.data.change_schedule.model.AttendanceStaffModel
import com.fensaren.module_home.R
import com.fensaren.module_home.attendance.AttendanceViewModel
import theme.AppTypography

/** Staff of the shop with their attendance state; the list reloads after each clock-in/out. */
@Composable
fun AttendanceListPage() {
    // viewModel() returns the instance held by the nearest ViewModelStoreOwner, so AttendanceUi
    // composed beside this page works on the same view model.
    val viewModel: AttendanceViewModel = viewModel()
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White)
            .padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text(text = stringResource(R.string.attendance_clock_out), style = AppTypography.title())
        // Without a flow, only the title is drawn.
        val flow = viewModel.attendanceStaffFlow ?: return@Column
        val items = flow.collectAsLazyPagingItems()
        // SideEffect runs after every successful composition, so the view model always holds the
        // items currently collected.
        SideEffect { viewModel.staffPagingItems = items }
        LazyColumn(modifier = Modifier.fillMaxWidth().testTag("attendance_staff_list")) {
            // A null item, a position not loaded yet, gets no row.
            items(items.itemCount) { index ->
                items[index]?.let { StaffRow(it, viewModel) }
            }
        }
    }
}

@Composable
private fun StaffRow(staff: AttendanceStaffModel, viewModel: AttendanceViewModel) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        Text(text = staff.nickname.orEmpty(), modifier = Modifier.width(160.dp))
        Text(text = staff.role_name.orEmpty(), modifier = Modifier.width(120.dp))
        // Missing times show as empty text rather than a placeholder.
        Text(
            text = staff.punch_in_time?.let { DateFormatter.format(it, "HH:mm") }.orEmpty(),
            modifier = Modifier.width(80.dp),
        )
        Text(
            text = staff.punch_out_time?.let { DateFormatter.format(it, "HH:mm") }.orEmpty(),
            modifier = Modifier.width(80.dp),
        )
        // The computed duration is divided by 60 twice, so a result of 9000 gives 150 and is shown
        // as 2h 30m; a missing shift_duration is passed as 0.
        val minutes = viewModel.computeShiftDuration(staff.shift_duration ?: 0L) / 60
        Text(text = "${minutes / 60}h ${minutes % 60}m")
    }
}
