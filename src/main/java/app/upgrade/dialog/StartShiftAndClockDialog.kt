/*
 * Shows a modal that warns the user about an unstarted shift or a missing clock-in and offers one
 * primary action plus a "remind me later" action. The view model's unrecord count chooses the
 * title, the tip, the primary button label, whether a role picker appears and which callback the
 * primary button calls. A count of 2 leads to start-and-clock, 3 to clock only, and any other
 * value to a plain shift start. The count is read again at each use rather than once, so every
 * branch follows the view model's current value. Roles come from the view model's attendance
 * status, and the picker's local index decides which role is passed to the callbacks.
 */
package app.upgrade.dialog

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.viewmodel.compose.viewModel
import app.ui.button.CommonButton
import app.ui.theme.AppColors
import app.ui.theme.AppShapes
import app.ui.theme.AppTypography
import com.fensaren.data.change_schedule.model.AttendanceStatusRoleModel
import com.fensaren.module_common.ext.clickableNoIndication
import com.fensaren.module_home.attendance.ui.AttendanceContentRoleSelectView
import com.fensaren.module_home.change_schedule.view_model.ShiftViewModel
import com.fensaren.module_common.R as CommonR
import com.fensaren.project_common.R as ProjectR

@Composable
fun StartShiftAndClockDialog(
    onShift: () -> Unit,
    onShiftAndClock: (AttendanceStatusRoleModel?) -> Unit,
    onClock: (AttendanceStatusRoleModel?) -> Unit,
    onCancel: () -> Unit
) {
    // viewModel() resolves the ShiftViewModel from the nearest ViewModelStoreOwner, so the dialog
    // reads the same instance as other composables under that owner.
    val model: ShiftViewModel = viewModel()
    // These are roles under the status's external section. The list is empty when the status or
    // its external part is null, and it gets first claim on the picker.
    val selectiveRole: List<AttendanceStatusRoleModel> =
        model.getAttendanceStatus()?.external?.selective_roles ?: listOf()
    // These are top-level roles. The picker shows them only when the external list has one entry
    // or none.
    val selectiveRole2: List<AttendanceStatusRoleModel> =
        model.getAttendanceStatus()?.selective_roles ?: listOf()
    // This indexes whichever list the picker shows. It starts at 0 and survives recomposition, but
    // it resets when the dialog leaves composition. With no picker shown it stays 0.
    var selectedIndex by remember { mutableStateOf(0) }
    // For example, a count of 2 gives the shift_not_started title, the whether-start-and-clock tip
    // and the start-and-clock button.
    val unrecordCount = model.getUnrecordCount()
    // Only a count of 3 changes the title. A count of 2 and every other value share
    // shift_not_started.
    var titleStringRes = if (unrecordCount == 2) {
        CommonR.string.shift_not_started
    } else if (unrecordCount == 3) {
        ProjectR.string.attendance_not_clock_yet
    } else CommonR.string.shift_not_started
    // Unlike the title, the tip has a different string for 2, for 3 and for every other count.
    var tipStringRes = if (unrecordCount == 2) {
        ProjectR.string.attendance_whether_start_and_clock
    } else if (unrecordCount == 3) {
        ProjectR.string.attendance_going_clock_now
    } else CommonR.string.shift_start_tip
    // The dismiss handler is empty and both dismiss flags are false, so back presses and outside
    // taps do nothing. The dialog stays until the caller stops composing it.
    Dialog(
        onDismissRequest = {},
        properties = DialogProperties(
            dismissOnBackPress = false,
            dismissOnClickOutside = false,
            usePlatformDefaultWidth = false // 取消默认宽度，控制全屏宽度
        ),
    ) {
        // With the platform default width turned off, the card's width is fixed at 520dp. Its
        // height can grow only up to 500dp, and the clip keeps the background inside the dialog
        // shape.
        Box(
            modifier = Modifier
                .width(520.dp)
                .sizeIn(maxHeight = 500.dp)
                .clip(AppShapes.dialogShape())
                .background(AppColors.surface())
                .clickableNoIndication {},
            contentAlignment = Alignment.TopCenter
        ) {
            Column(
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // This is a full-width header band, 72dp tall, with the title centred on it.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(72.dp)
                        .background(AppColors.headerBackground()),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = stringResource(id = titleStringRes),
                        style = AppTypography.titleStyle().copy(color = AppColors.titleText()),
                        textAlign = TextAlign.Center,
                    )
                }
                Column(
                    modifier = Modifier
                        .padding(horizontal = 40.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Spacer(Modifier.size(40.dp))
                    Image(
                        painter = painterResource(CommonR.drawable.ic_yellow_tips_svg),
                        contentDescription = "",
                        modifier = Modifier.size(60.dp),
                    )
                    Spacer(Modifier.size(16.dp))
                    // The tip string resource is resolved on every recomposition from the value
                    // chosen above.
                    Text(
                        text = stringResource(
                            id = tipStringRes
                        ),
                        style = AppTypography.bodyStyle().copy(color = AppColors.bodyText()),
                        textAlign = TextAlign.Center,
                    )
                    Spacer(Modifier.size(16.dp))
                    // The picker appears only for counts 2 and 3. A plain shift start never asks
                    // for a role.
                    if (model.getUnrecordCount() == 2 || model.getUnrecordCount() == 3) {
                        // The picker shows the external roles when there are more than one.
                        // Otherwise it shows the top-level roles when there are more than one.
                        // With one role or none in each list, no picker is shown.
                        if (selectiveRole.size > 1) {
                            AttendanceContentRoleSelectView(
                                items = selectiveRole.map { it.name },
                                selectedIndex = selectedIndex,
                                onIndexChange = {
                                    selectedIndex = it
                                },
                            )
                            Spacer(Modifier.size(16.dp))
                        } else if (selectiveRole2.size > 1) {
                            AttendanceContentRoleSelectView(
                                items = selectiveRole2.map { it.name },
                                selectedIndex = selectedIndex,
                                onIndexChange = {
                                    selectedIndex = it
                                },
                            )
                            Spacer(Modifier.size(16.dp))
                        }
                    }
                }
                Column(
                    modifier = Modifier
                        .padding(horizontal = 40.dp, vertical = 24.dp)
                        .fillMaxWidth(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    // The label follows the same count cases as the click handler below, so the
                    // text always matches the callback that will fire.
                    val startShiftText = when (model.getUnrecordCount()) {
                        2 -> stringResource(ProjectR.string.attendance_start_and_clock_in)
                        3 -> stringResource(ProjectR.string.attendance_clock_in)
                        else -> stringResource(CommonR.string.start_shift)
                    }
                    CommonButton(
                        backgroundColor = AppColors.primaryButton(),
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(60.dp),
                        text = startShiftText,
                        disableColor = AppColors.primaryButton().copy(alpha = 0.7f),
                        shadowEnable = true,
                        shadowElevation = 8.dp,
                        onClick = {
                            when (model.getUnrecordCount()) {
                                // This passes the top-level role at selectedIndex if one exists,
                                // or else the external role at that index, or else null. For
                                // example, with both lists empty and index 0, both getOrNull calls
                                // return null and the callback receives null.
                                2 -> onShiftAndClock(
                                    selectiveRole2.getOrNull(selectedIndex) ?: selectiveRole.getOrNull(
                                        selectedIndex
                                    )
                                )

                                // The role lookup here is the same as for start-and-clock, but
                                // onClock is called instead.
                                3 -> onClock(
                                    selectiveRole2.getOrNull(selectedIndex) ?: selectiveRole.getOrNull(
                                        selectedIndex
                                    )
                                )

                                else -> onShift()
                            }
                        }
                    )
                    Spacer(Modifier.size(16.dp))
                    // The secondary button ignores the count and the selected role and hands the
                    // tap straight to onCancel.
                    CommonButton(
                        backgroundColor = AppColors.secondaryText(),
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(60.dp),
                        text = stringResource(CommonR.string.shift_remind_me_later),
                        disableColor = AppColors.secondaryText().copy(alpha = 0.7f),
                        shadowEnable = true,
                        shadowElevation = 8.dp,
                        onClick = onCancel
                    )
                }
            }
        }
    }
}
