/*
 * Shows a dialog for turning automatic batch settlement on or off and choosing its time, then
 * hands the result to the caller. The dialog reads its starting values once from the shared
 * ShiftViewModel and keeps later edits in local state. The time picker and tip text appear only
 * while the switch is on. SettingTimeSelectView is a bordered dropdown that shows the current
 * title, lists the given values, marks the selected index and reports each picked index back.
 * Nothing is saved here: Save builds an AutoBatchSettlementSettingModel and passes it to
 * onConfirm, and Cancel only calls onDismissRequest.
 */
package app.upgrade.dialog

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ExposedDropdownMenuBox
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import androidx.compose.ui.window.Dialog
import androidx.lifecycle.viewmodel.compose.viewModel

import com.fensaren.data.change_schedule.model.AutoBatchSettlementSettingModel
import com.fensaren.data.change_schedule.model.auto_time_list
import com.fensaren.module_checkout.R
import com.fensaren.module_common.ui.view.CommonDropdownMenu
import com.fensaren.module_common.ui.view.OutlineButton
import com.fensaren.module_common.ui.view.PrimaryButton
import com.fensaren.module_common.ui.view.SwitchButton
import com.fensaren.module_home.change_schedule.view_model.ShiftViewModel

import theme.AppColors
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography

import util.BooleanUtils

/**
 * Save only calls onConfirm, so the caller must close the dialog itself, for example by calling
 * its own dismiss logic after storing the model.
 */
@Composable
fun AutoBatchSettlementSettingDialog(
    onConfirm: (AutoBatchSettlementSettingModel) -> Unit, onDismissRequest: () -> Unit
) {
    // viewModel() returns the instance scoped to the current ViewModelStoreOwner, so this reads
    // the same autoBatchSetting that other screens under that owner use.
    val shiftViewModel: ShiftViewModel = viewModel()
    // remember reads the saved setting only on the first composition, so later changes to
    // autoBatchSetting while the dialog is open do not reset the user's edits.
    val autoSettlement =
        remember { mutableStateOf(BooleanUtils.toBoolean(shiftViewModel.autoBatchSetting.value?.enable)) } // 开关状态
    // When there is no saved setting or it has no time, the picker starts at "00:00".
    val settlementTime =
        remember { mutableStateOf(shiftViewModel.autoBatchSetting.value?.time ?: "00:00") } // 默认时间是 0 点

    // This is recomputed on every recomposition from the current time string. If the string is not
    // in auto_time_list, the result is -1 and no menu item is highlighted; for example, a saved
    // "23:45" missing from the list gives -1.
    val selectedTimeIndex = auto_time_list.indexOf(settlementTime.value)

    // This holds its initial value until the effect below replaces it, so the tip text is first
    // formatted with that value.
    val paxTerminalString = remember { mutableStateOf("") }
    // Keying on Unit runs this once each time the dialog enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        paxTerminalString.value = shiftViewModel.getPaxTerminalString()
    }
    // 对话框内容
    Dialog(
        onDismissRequest = onDismissRequest, properties = DialogProperties(
            usePlatformDefaultWidth = false
        )
    ) {
        // The fixed 400dp width takes effect only because usePlatformDefaultWidth = false stops
        // the platform from imposing its own dialog width.
        Box(
            modifier = Modifier
                .width(400.dp)
                .background(shape = AppShapes.dialogShape(), color = Color.White),
        ) {
            // spacedBy puts 12dp between the title, the switch row, the optional picker and tip,
            // and the button row.
            Column(
                Modifier
                    .fillMaxWidth()
                    .padding(40.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(
                    text = stringResource(id = R.string.settlement_auto_settlement),
                    textAlign = TextAlign.Center,
                    style = AppTypography.title().copy(color = AppColors2.textPrimary())
                )
                // 开关
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(40.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start
                ) {
                    // weight(1f) lets the label take the free width, which pushes the switch to
                    // the right edge.
                    Text(
                        text = stringResource(id = R.string.settlement_auto_settlement),
                        modifier = Modifier.weight(1f),
                        style = AppTypography.body().copy(
                            color = AppColors2.textPrimary()
                        )
                    )
                    // The switch receives the MutableState itself, so toggling it writes
                    // autoSettlement directly and recomposes the conditional block below.
                    SwitchButton(checked = autoSettlement)
                }

                // Turning the switch off only hides the picker; settlementTime keeps its value, so
                // Save still sends the last chosen time along with false.
                if (autoSettlement.value) {
                    // 时间选择器
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(40.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.Start
                    ) {
                        Text(
                            text = stringResource(id = R.string.settlement_auto_settlement_time),
                            modifier = Modifier.weight(1f),
                            style = AppTypography.body().copy(
                                color = AppColors2.textPrimary()
                            )
                        )
                        // hasValue is false only when the time string is empty, and in that case
                        // the title is drawn in the secondary text color.
                        SettingTimeSelectView(
                            title = settlementTime.value,
                            hasValue = !settlementTime.value.isEmpty(),
                            selectedTimeIndex,
                            auto_time_list
                        ) {
                            // The callback gives an index into auto_time_list. Storing the string
                            // makes selectedTimeIndex follow on the next recomposition; picking
                            // index 3 stores auto_time_list[3] and the highlight moves to item 3.
                            settlementTime.value = auto_time_list[it]
                        }
                    }
                    // The tip is inserted after the picker row and shows the terminal string. It
                    // is cut off with an ellipsis after 10 lines.
                    Text(
                        text = stringResource(
                            id = R.string.payment_settlement_auto_setting_tips,
                            paxTerminalString.value
                        ),
                        style = AppTypography.caption()
                            .copy(color = AppColors.textHint()),
                        textAlign = TextAlign.Start,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 10
                    )
                }
                // 按钮
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.Top,
                    horizontalArrangement = Arrangement.Start
                ) {
                    // Cancel bypasses onConfirm, so any local changes to the switch or time are
                    // dropped.
                    OutlineButton(
                        modifier = Modifier
                            .padding(end = 6.dp)
                            .weight(1f),
                        text = stringResource(id = R.string.common_cancel),
                        onClick = onDismissRequest,
                    )
                    // Save packs the current switch and time exactly as they are shown, with no
                    // check that the time is in auto_time_list.
                    PrimaryButton(
                        modifier = Modifier
                            .padding(start = 6.dp)
                            .weight(1f),
                        text = stringResource(id = R.string.common_save),
                        onClick = {
                            onConfirm(AutoBatchSettlementSettingModel(autoSettlement.value, settlementTime.value))
                        },
                    )
                }
            }
        }
    }
}

/**
 * ExposedDropdownMenuBox is marked experimental in Compose Material, which requires this opt-in.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun SettingTimeSelectView(
    title: String,
    hasValue: Boolean,
    selectedIndex: Int,
    values: List<String>,
    onChange: ((Boolean) -> Unit)? = null,
    onSelect: (index: Int) -> Unit
) {
    // The open state lives in this view only. A parent can learn about it only through onChange.
    var expand by remember { mutableStateOf(false) }
    val shape = AppShapes.borderShape()
    // The border turns to the primary color while the menu is open and goes back to the border
    // color when it closes.
    val borderColor = if (expand) AppColors2.primary() else AppColors2.border()

    // The requested value is ignored and expand is simply flipped, then the new state is reported.
    // The dialog passes no onChange, so for it this is a plain toggle.
    ExposedDropdownMenuBox(expanded = expand, onExpandedChange = {
        expand = !expand
        onChange?.invoke(expand)
    }) {
        // The 100dp anchor width matches the menu width below, so the list lines up under the
        // field.
        Row(
            Modifier
                .width(100.dp)
                .height(40.dp)
                .border(
                    width = 1.dp, color = borderColor, shape = shape
                )
                .padding(horizontal = 12.dp),
            Arrangement.SpaceBetween,
            Alignment.CenterVertically,
        ) {
            Text(
                modifier = Modifier.weight(1f, true),
                text = title,
                style = AppTypography.label().copy(
                    color = if (hasValue) AppColors2.textPrimary() else AppColors2.textSecondary()
                )
            )
            Spacer(Modifier.size(8.dp))
            // The arrow icon follows expand: it points up while the menu is open and down while it
            // is closed.
            Image(
                modifier = Modifier.size(16.dp),
                painter = if (expand) painterResource(id = R.drawable.ic_arrow_up_blue)
                else painterResource(id = R.drawable.ic_arrow_down_black),
                contentDescription = null
            )
        }

        Spacer(Modifier)

        // The menu is capped at 200dp tall, which is room for five of the 40dp items.
        CommonDropdownMenu(
            expanded = expand,
            onDismissRequest = { expand = false },
            modifier = Modifier
                .width(100.dp)
                .heightIn(max = 200.dp),
        ) {
            // Each item closes the menu before reporting its index. The title and selectedIndex
            // shown here change only when the parent updates them in response.
            values.forEachIndexed { index, text ->
                DropdownMenuItem(
                    modifier = Modifier
                        .height(40.dp)
                        .exposedDropdownSize(),
                    onClick = {
                        expand = false
                        onSelect(index)
                    },
                    contentPadding = PaddingValues(horizontal = 12.dp, vertical = 0.dp),
                    content = {
                        Box(Modifier.width(100.dp)) {
                            Row(
                                modifier = Modifier
                                    .align(Alignment.CenterStart)
                                    .width(100.dp),
                                verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.SpaceBetween
                            ) {
                                // The selected entry is marked in two ways: its text turns primary
                                // and a tinted check icon appears beside it. When selectedIndex is
                                // -1, no item gets either mark.
                                Text(
                                    text = text,
                                    style = AppTypography.label().copy(
                                        color = if (index == selectedIndex) AppColors2.primary()
                                        else AppColors2.textPrimary()
                                    )
                                )
                                if (index == selectedIndex) {
                                    Image(
                                        modifier = Modifier.size(22.dp),
                                        painter = painterResource(
                                            id = R.drawable.ic_selected_printer
                                        ),
                                        contentDescription = null,
                                        colorFilter = ColorFilter.tint(AppColors2.primary())
                                    )
                                }
                            }
                        }
                    }
                )
            }
        }
    }
}
