package com.fensaren.orderpin.main.ui.view

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.height
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.OutlinedButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.fensaren.data.checkout.model.PayDeviceListItemModel
import com.fensaren.module_home.change_schedule.view_model.ShiftViewModel
import com.fensaren.orderpin.R
import com.fensaren.orderpin.main.view_model.AddPaymentTerminalViewModel
import theme.AppColors
import theme.AppTypography

/*
 * The names the main screen's views use, pointed at the real members.
 */

/** The auto batch settlement error banner shows while this is true. */
val ShiftViewModel.isTerminalLoading: MutableState<Boolean>
    get() = getIsTerminalLoading()

/** The terminal's name field. */
val AddPaymentTerminalViewModel.name: MutableState<String>
    get() = terminalName

/** The payment hub's devices to choose from. */
val AddPaymentTerminalViewModel.deviceListState: State<List<PayDeviceListItemModel>>
    get() = object : State<List<PayDeviceListItemModel>> {
        override val value: List<PayDeviceListItemModel>
            get() = deviceList
    }

/** The workbench's plain text colour (version line, build stamp). */
val workBenchDefaultColor: Color
    get() = AppColors.textPrimary

/** The workbench's logout / switch-account button. */
@Composable
fun WorkBenchLogoutButton(onClick: () -> Unit, text: Int = R.string.common_logout) {
    OutlinedButton(
        onClick = onClick,
        modifier = Modifier.height(40.dp),
        border = BorderStroke(1.dp, AppColors.primary),
        colors = ButtonDefaults.outlinedButtonColors(contentColor = AppColors.primary)
    ) {
        Text(text = stringResource(text), style = AppTypography.body.copy(color = AppColors.primary))
    }
}

/** "Switch account": the PIN lock screen is asked for (EventBusHolder.lockScreen). */
suspend fun app.event.EventBusHolder.dispatch() = lockScreen()
