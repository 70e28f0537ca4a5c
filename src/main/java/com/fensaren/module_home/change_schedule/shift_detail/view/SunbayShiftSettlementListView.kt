package com.fensaren.module_home.change_schedule.shift_detail.view

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Checkbox
import androidx.compose.material.CheckboxDefaults
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.module_common.ui.view.CommonDialog
import com.fensaren.module_home.R
import com.fensaren.module_home.change_schedule.view_model.ShiftViewModel
import theme.AppColors
import theme.AppTypography
import theme.BrandColors
import app.common.util.MoneyFormatter

/**
 * Confirmation dialog for settling batches. It is always shown once composed, so the caller
 * controls visibility by composing it or not.
 */
@Composable
fun SunbayConfirmSettlementDialog(
    onDismissRequest: () -> Unit,
    onSettleClicked: () -> Unit,
) {
    // viewModel() returns the instance scoped to the nearest ViewModelStoreOwner, so the checked
    // state read below is shared with other composables under that owner.
    val vm: ShiftViewModel = viewModel()
    // Platform default width is turned off so the fixed 728.dp width applies. Touches outside do
    // not dismiss, so only the close button or onDismissRequest closes it.
    CommonDialog(
        isShown = true,
        onDismissRequest = onDismissRequest,
        properties = DialogProperties(usePlatformDefaultWidth = false),
        cancelOnTouchOutside = false,
        width = 728.dp
    ) {
        // Rounded 12.dp to match the header's top corners and the footer's bottom corners, which
        // round only their outer edges.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(
                    AppColors.surface,
                    RoundedCornerShape(12.dp)
                ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // 标题栏
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(
                        AppColors.header,
                        RoundedCornerShape(topStart = 12.dp, topEnd = 12.dp)
                    )
                    .padding(horizontal = 20.dp, vertical = 10.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = stringResource(R.string.end_batch_settlement),
                    color = Color.White,
                    fontSize = 24.sp,
                    fontWeight = FontWeight.Bold,
                )
                IconButton(
                    onClick = onDismissRequest,
                ) {
                    Icon(Icons.Filled.Close, contentDescription = null)
                }
            }

            // 内容区域
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(AppColors.surface)
                    .padding(20.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                Text(
                    text = stringResource(id = R.string.payment_select_devices),
                    style = AppTypography.headline.copy(color = Color.White)
                )
                Text(
                    text = stringResource(R.string.common_total) + ": " + MoneyFormatter.formatMoney(vm.getDuration()),
                    style = AppTypography.body.copy(color = AppColors.textSecondary)
                )
            }
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 20.dp)
                    .background(AppColors.header)
                    .padding(horizontal = 16.dp, vertical = 10.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // 复选框 + Devices
                val areAllChecked = vm.areAllDevicesChecked()
                // Header columns split 1.5 : 1 : 1, so Devices gets 3/7 of the row width and the
                // other two columns get 2/7 each. A row meant to line up under this header would
                // need the same ratio.
                Row(
                    modifier = Modifier.weight(1.5f),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The new checkbox value is ignored. The click toggles from areAllChecked as
                    // read at composition, so any unchecked device makes the click check all, and
                    // a fully checked list makes it uncheck all.
                    Checkbox(
                        checked = areAllChecked,
                        onCheckedChange = { vm.setAllChecked(!areAllChecked) },
                        modifier = Modifier
                            .width(24.dp)
                            .height(24.dp),
                        colors = CheckboxDefaults.colors(
                            checkedColor = BrandColors.primary,
                            uncheckedColor = AppColors.textSecondary
                        )
                    )
                    Text(
                        modifier = Modifier.padding(start = 10.dp),
                        text = stringResource(R.string.payment_devices),
                        style = AppTypography.label.copy(color = Color.White)
                    )
                }
                Text(
                    text = stringResource(id = R.string.payment_transactions),
                    style = AppTypography.label.copy(color = Color.White),
                    modifier = Modifier.weight(1f)
                )

                Text(
                    text = stringResource(id = R.string.payment_amount),
                    style = AppTypography.label.copy(color = Color.White),
                    modifier = Modifier.weight(1f)
                )
            }

            SettlementDivider(isVertical = false)

            // Only the bottom corners are rounded so the footer closes the dialog's rounded
            // outline.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(
                        AppColors.footer,
                        RoundedCornerShape(
                            bottomEnd = 12.dp,
                            bottomStart = 12.dp
                        )
                    )
                    .padding(horizontal = 20.dp, vertical = 10.dp),
                contentAlignment = Alignment.TopStart
            ) {
                // Settling is enabled only while at least one item is checked. The label colour
                // follows the same flag, so it changes with the disabled background.
                val hasChecked = vm.hasCheckedItem()
                Button(
                    onClick = onSettleClicked,
                    enabled = hasChecked,
                    colors = ButtonDefaults.buttonColors(
                        backgroundColor = BrandColors.primary,
                        disabledBackgroundColor = AppColors.buttonContainer,
                    ),
                    modifier = Modifier
                        .padding(16.dp, 10.dp)
                        .align(Alignment.CenterEnd),
                    content = {
                        Text(
                            text = stringResource(R.string.settle_selecte_batch),
                            style = AppTypography.label,
                            color = if (hasChecked) Color.White else AppColors.buttonForeground
                        )
                    }
                )

            }
        }
    }
}
