package dialog

import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.module_home.change_schedule.shift_detail.view.UnEnterTipsListView
import com.fensaren.module_home.change_schedule.shift_detail.view_model.ShiftTipsListViewModel
import com.fensaren.module_home.change_schedule.view_model.ShiftViewModel
import com.fensaren.module_common.ui.view.CommonDialog
import com.fensaren.module_home.R

/*
 * Dialogs of the shift page's top layer (ShiftTopLayerView).
 */

/** Progress while the shift report is handed to the printers; the shift page clears it in [onDismiss]. */
@Composable
fun DispatchingDialog(onDismiss: () -> Unit) {
    CommonDialog(
        showDialog = true,
        message = stringResource(R.string.printer_printing),
        onConfirm = onDismiss,
        onDismiss = onDismiss,
    )
}

/**
 * The orders from [startTime] to [endTime] (ms, the settlement's times) whose tips are not entered,
 * per staff member: a tap on an order enters its tip, Save sends what was entered; closing runs
 * [onCompleted].
 */
@Composable
fun AmountInputDisplay(startTime: Long, endTime: Long, onCompleted: () -> Unit) {
    val tips: ShiftTipsListViewModel = viewModel()
    val shift: ShiftViewModel = viewModel()
    LaunchedEffect(startTime, endTime) { tips.initEnterTips(startTime, endTime) }
    CommonDialog(
        showDialog = true,
        title = stringResource(R.string.end_not_entered_orders),
        confirmText = stringResource(R.string.common_save),
        onConfirm = {
            tips.saveEnterTips(shift)
            onCompleted()
        },
        onDismiss = onCompleted,
        body = {
            LazyColumn(Modifier.heightIn(max = 360.dp)) { UnEnterTipsListView.TipsListBuilder(tips).buildTipsList(this) }
        },
    )
}
