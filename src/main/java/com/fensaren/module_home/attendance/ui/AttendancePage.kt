/*
 * Renders an attendance clock-in/clock-out screen in Jetpack Compose, with every composable
 * reading from the same AttendanceViewModel (viewModel() returns one instance per owner and
 * class). AttendancePage waits on the status load state and hands a loaded status model to
 * AttendanceContentView. That view stacks the user's name, the shift duration, the server clock,
 * an optional role picker and the two punch buttons. The selected role index is remembered locally
 * and shared between the picker and the clock-in callback. Both button callbacks store a role in
 * the view model, then clear pinDigits, then set pinInputVisible, so the role is already set when
 * PIN entry opens.
 */
package com.fensaren.module_home.attendance.ui

import android.annotation.SuppressLint
import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyHorizontalGrid
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.data.change_schedule.model.AttendanceStatusModel
import com.fensaren.data.user.model.getRoleName
import com.fensaren.module_common.ext.clickWithEffect
import com.fensaren.module_common.ext.clickableNoIndication
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_common.ui.view.EmptyView
import com.fensaren.module_common.ui.view.LoadingView
import com.fensaren.module_home.R
import com.fensaren.module_home.attendance.AttendanceViewModel
import theme.AppColors
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography
import utils.BooleanUtils
import app.util.DateFormatter

/**
 * The lint suppression is needed because the Scaffold content lambda never applies its padding
 * parameter, and topBar is left empty.
 */
@SuppressLint("UnusedMaterialScaffoldPaddingParameter")
@Composable
fun AttendancePage() {
    val viewModel: AttendanceViewModel = viewModel()
    Scaffold(
        modifier = Modifier.fillMaxSize().background(Color.White),
        topBar = {},
    ) {
        // Completed shows the content. Error shows the empty view with the common_empty text. Any
        // other load state falls through to the loading view.
        when (viewModel.statusLoadState.value) {
            LoadState.Completed -> {
                Box(
                    modifier = Modifier.fillMaxSize()
                        .background(AppColors.pageBackground)
                        .padding(12.dp),
                    contentAlignment = Alignment.TopStart
                ) {
                    Box(
                        modifier = Modifier.fillMaxSize()
                            .background(Color.White)
                            .padding(12.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        // If the status is still null after loading completes, the white inner box
                        // stays blank.
                        viewModel.attendanceStatusState.value?.let {
                            AttendanceContentView(it)
                        }
                    }
                }
            }

            LoadState.Error -> EmptyView(message = stringResource(R.string.common_empty))
            else -> LoadingView(message = stringResource(R.string.common_loading))
        }
    }
}

@Composable
internal fun AttendanceContentView(model: AttendanceStatusModel) {
    val viewModel = viewModel<AttendanceViewModel>()
    // Null role lists become empty lists, so the size checks and getOrNull calls below never see
    // null.
    val roleModels = model.external?.selective_roles
        ?: emptyList()
    val originRoles = model.selective_roles
        ?: emptyList()
    // The index is a position in whichever role list the picker shows, and it starts at 0. Because
    // it is held in remember, it survives recomposition but is rebuilt if this composable leaves
    // and re-enters the composition.
    val selectedIndex = remember { mutableStateOf(0) }

    Column(
        modifier = Modifier
            .width(400.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Falls back to the account when the nickname is null.
        Text(
            modifier = Modifier,
            text = (model.nickname ?: model.account),
            style = AppTypography.nameStyle.copy(color = AppColors.primaryText),
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
        Spacer(modifier = Modifier.size(8.dp))
        AttendanceContentShiftDurationView()
        Spacer(modifier = Modifier.size(24.dp))
        AttendanceContentCurrentTimeView()
        // The picker appears only when punching in is allowed and at least one list has more than
        // one role. The external list wins: with 1 external role and 3 original roles, the three
        // original names are shown through getRoleName.
        if (model.allow_punch_in) {
            if (roleModels.size > 1 || originRoles.size > 1) {
                Spacer(modifier = Modifier.size(24.dp))
                AttendanceContentRoleSelectView(
                    roles = if (roleModels.size > 1) {
                        roleModels.map { it.name }
                    } else {
                        originRoles.map { getRoleName(it.name) }
                    },
                    selectIndex = selectedIndex.value,
                ) {
                    selectedIndex.value = it
                }
            }
        }

        Spacer(modifier = Modifier.size(24.dp))
        // On clock-in, the same index is applied to both lists through getOrNull. With index 2, a
        // one-entry external list and three original roles, setRole gets null and setOriginRole
        // gets the third original role.
        AttendanceContentButtonView(model, {
            viewModel.setRole(roleModels.getOrNull(selectedIndex.value))
            viewModel.setOriginRole(originRoles.getOrNull(selectedIndex.value))
            viewModel.pinDigits.clear()
            viewModel.pinInputVisible.value = true
        }) {
            // Clock-out ignores the picker and passes the external selected_role, which may be
            // null. The original role is left as it was.
            viewModel.setRole(model.external?.selected_role)
            viewModel.pinDigits.clear()
            viewModel.pinInputVisible.value = true
        }

    }
}

@Composable
internal fun AttendanceContentCurrentTimeView() {
    val viewModel: AttendanceViewModel = viewModel()
    val serverTime = viewModel.serverTimeState.value
    // Only the first 9 characters of the formatted date are kept.
    val dateLabel = DateFormatter.formatDate(serverTime).take(9)
    val timeStr = run {
        // The pattern follows the 12/24-hour preference. For example, 14:05:09 becomes "02:05:09
        // PM" with the 12-hour pattern and "14:05:09" with the 24-hour one.
        val timeFmt = if (DateFormatter.is12Hour()) "hh:mm:ss a" else "HH:mm:ss"
        DateFormatter.format(serverTime, timeFmt)
    }

    // The date and time sit 30dp above the bottom of a fixed 400x206dp box, drawn over the clock
    // background image.
    Box(
        modifier = Modifier.width(400.dp).height(206.dp),
        contentAlignment = Alignment.BottomCenter,
    ) {
        Image(
            painter = painterResource(R.drawable.ic_clock_current_time_bg),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
        )
        Column(
            modifier = Modifier.padding(bottom = 30.dp),
            verticalArrangement = Arrangement.spacedBy(0.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                modifier = Modifier,
                text = dateLabel,
                style = AppTypography.dateStyle.copy(color = AppColors.secondaryText),
            )
            // The text style is picked with the same 12-hour check as the pattern, so the AM/PM
            // style goes with the AM/PM text.
            Text(
                modifier = Modifier,
                text = timeStr,
                style = (if (DateFormatter.is12Hour()) AppTypography.timeAmPmStyle
                else
                    AppTypography.time24Style)
                    .copy(color = AppColors.primaryText),
            )
        }
    }
}


@Composable
internal fun AttendanceContentRoleSelectView(roles: List<String>, selectIndex: Int, onClick: (Int) -> Unit) {
    // With zero or one role nothing is drawn.
    if (roles.size > 1) {
        // One fixed row scrolls sideways. Items are centred, with 12dp gaps between them.
        LazyHorizontalGrid(
            modifier = Modifier.fillMaxWidth().height(40.dp),
            rows = GridCells.Fixed(1),
            horizontalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterHorizontally),
        ) {
            items(roles.size) {
                val role = roles[it]
                // Selection is matched by position, so two roles with the same name are still told
                // apart.
                val selected = selectIndex == it
                Box(
                    modifier = Modifier
                        .widthIn(min = 100.dp)
                        .height(44.dp)
                        .clip(AppShapes.corner())
                        .background(
                            color = if (selected) AppColors2.selectedBackground else Color.White,
                            shape = AppShapes.corner(),
                        )
                        .border(
                            1.dp,
                            color = if (selected) AppColors.accent else AppColors2.unselectedBorder,
                            shape = AppShapes.corner(),
                        )
                        .clickableNoIndication {
                            // Reports the clicked position. The parent stores it, and the next
                            // recomposition passes it back as selectIndex, which restyles the
                            // tiles.
                            onClick(it)
                        },
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        modifier = Modifier.padding(horizontal = 12.dp),
                        text = role,
                        style = AppTypography.buttonTextStyle.copy(color = if (selected) AppColors.accent else AppColors.primaryText),
                        textAlign = TextAlign.Center,
                        overflow = TextOverflow.Ellipsis,
                    )
                    // Only the selected tile gets the check badge in its top-end corner.
                    if (selected) {
                        Image(
                            painter = painterResource(R.drawable.ic_select_right_top_svg),
                            contentDescription = null,
                            modifier = Modifier.align(Alignment.TopEnd).size(24.dp),
                        )
                    }
                }
            }
        }

    }
}

/**
 * Shows the shift duration as hours with two decimals inside a pill-shaped row. DefaultLocale is
 * suppressed because String.format below uses the device locale.
 */
@Composable
@SuppressLint("DefaultLocale")
internal fun AttendanceContentShiftDurationView() {
    val viewModel: AttendanceViewModel = viewModel()
    Row(
        modifier = Modifier
            .height(40.dp)
            .background(
                color = Color(0xFFEAEDF1),
                shape = AppShapes.pill(),
            )
            .padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(2.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Image(
            painterResource(R.drawable.ic_clock_start),
            null,
            colorFilter = ColorFilter.tint(AppColors.primaryText),
        )
        Text(
            text = stringResource(R.string.shift_shift_duration) + ":",
            style = AppTypography.shiftLabelStyle.copy(color = AppColors.primaryText),
        )
        // A missing status or a null punch_duration_secs counts as 0 seconds.
        val shiftSeconds = viewModel.attendanceStatusState.value?.punch_duration_secs ?: 0L
        // The value from computeShiftDuration is divided by 3600.0. For example, 5400 gives 1.5,
        // which is then formatted as "1.50".
        val durationHours = viewModel.computeShiftDuration(shiftSeconds) / 3600.0
        // The device locale sets the decimal separator, so some locales show "1,50h".
        val formatted = String.format("%.2f", durationHours)

        Text(
            text = "${formatted}h",
            style = AppTypography.shiftValueStyle.copy(color = AppColors.primaryText),
        )
    }
}

@Composable
internal fun AttendanceContentButtonView(model: AttendanceStatusModel, onClockIn: () -> Unit, onClockOut: () -> Unit) {
    val punchInTime = model.punch_in_time
    // These flags decide each tile's colour, content and whether its callback runs.
    val allowPunchIn = BooleanUtils.isTrue(model.allow_punch_in)
    val allowPunchOut = BooleanUtils.isTrue(model.allow_punch_out)
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(80.dp),
        horizontalArrangement = Arrangement.spacedBy(24.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // The clock-in tile uses a strong blue when allowed and a paler blue when not. It still
        // shows the ripple when disabled, but onClockIn runs only if punching in is allowed.
        Column(
            modifier = Modifier
                .fillMaxHeight()
                .weight(1f)
                .clip(AppShapes.corner())
                .background(
                    color = if (allowPunchIn) Color(0xFF3370FE) else Color(0xFFADC6FF),
                    shape = AppShapes.corner(),
                )
                .clickWithEffect(rippleColor = AppColors.ripple) {
                    if (allowPunchIn) {
                        onClockIn()
                    }
                },
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(4.dp, Alignment.CenterVertically),
        ) {
            // An allowed tile shows the icon and the clock-in label. Otherwise it shows the
            // "clocked in at" label above punch_in_time.
            if (allowPunchIn) {
                Image(
                    painterResource(R.drawable.ic_clock_in_out),
                    null,
                )
                Text(
                    modifier = Modifier,
                    text = stringResource(R.string.attendance_clock_in),
                    style = AppTypography.buttonTextStyle.copy(color = Color.White),
                    textAlign = TextAlign.Center,
                    overflow = TextOverflow.Ellipsis,
                )
            } else {
                Text(
                    modifier = Modifier,
                    text = stringResource(R.string.attendance_clock_in_at_text),
                    style = AppTypography.labelStyle.copy(color = Color.White),
                    textAlign = TextAlign.Center,
                    overflow = TextOverflow.Ellipsis,
                )
                // A null punch_in_time is formatted as 0L. The 12/24-hour pattern is the same one
                // the clock view uses.
                Text(
                    modifier = Modifier,
                    text = DateFormatter.format(punchInTime ?: 0L, if (DateFormatter.is12Hour()) "hh:mm:ss a" else "HH:mm:ss"),
                    style = AppTypography.punchTimeStyle.copy(color = Color.White),
                    textAlign = TextAlign.Center,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
        // Clock-out follows the same gating with red shades. Its icon and label are the same in
        // both states; only the colour and the callback run change.
        Column(
            modifier = Modifier
                .fillMaxHeight()
                .weight(1f)
                .clip(AppShapes.corner())
                .background(
                    color = if (allowPunchOut) Color(0xFFEF5555) else Color(0xFFF9BBBB),
                    shape = AppShapes.corner(),
                )
                .clickWithEffect(rippleColor = AppColors.ripple) {
                    if (allowPunchOut) {
                        onClockOut()
                    }
                },
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(4.dp, Alignment.CenterVertically),
        ) {
            Image(
                painterResource(R.drawable.ic_clock_in_out),
                null,
            )
            Text(
                modifier = Modifier,
                text = stringResource(R.string.attendance_clock_out),
                style = AppTypography.buttonTextStyle.copy(color = Color.White),
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}
