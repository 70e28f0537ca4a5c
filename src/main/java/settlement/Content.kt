package settlement

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.fensaren.module_common.ext.clickableNoIndication
import com.fensaren.module_common.ui.view.PrimaryButton
import com.fensaren.module_home.R
import com.fensaren.module_home.change_schedule.shift_detail.view.uploadBusinessDataListView
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.module_home.change_schedule.shift_detail.view.ShiftOverView
import com.fensaren.module_home.change_schedule.shift_detail.view.ShiftSettlementListView
import com.fensaren.module_home.change_schedule.ui.ShiftTopLayerView
import com.fensaren.module_home.change_schedule.view_model.ShiftViewModel

/**
 * The shift detail screen (/module_home/shift_detail): the overview of the shifts in the current
 * settlement, the settlement list when opened (right away after an auto batch settlement error),
 * and the shift dialogs on top.
 */
@Composable
fun Content(isAutoBatchSettlementError: Boolean) {
    val shiftViewModel: ShiftViewModel = viewModel()
    LaunchedEffect(isAutoBatchSettlementError) {
        if (isAutoBatchSettlementError) {
            shiftViewModel.setShowSettlementList(true)
        }
    }
    Box(modifier = Modifier.fillMaxSize().background(Color.White)) {
        Column {
            Box(modifier = Modifier.weight(1f)) { ShiftOverView() }
            EndOfDayActions(shiftViewModel)
        }
        if (shiftViewModel.showSettlementList.value) {
            ShiftSettlementListView {
                shiftViewModel.setShowSettlementList(false)
            }
        }
    }
    ShiftTopLayerView(shiftViewModel)
}

/**
 * Below the shift overview: the orders whose tips are not entered yet (a tap opens their list, the
 * top layer's AmountInputDisplay), the mall upload records, and the day's settlement (which sends
 * the day's business data to the mall when the shop uploads it).
 */
@Composable
private fun EndOfDayActions(shiftViewModel: ShiftViewModel) {
    val notEntered = shiftViewModel.getSettlement().value?.shift_list?.sumOf { it.tips?.un_record_orders ?: 0L } ?: 0L
    Column(modifier = Modifier.fillMaxWidth().padding(12.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Text(
            text = stringResource(R.string.end_not_entered_orders) + ": $notEntered",
            modifier = Modifier.clickableNoIndication { shiftViewModel.loadingState.value = true },
        )
        uploadBusinessDataListView()
        PrimaryButton(text = stringResource(R.string.end_settlement), onClick = { shiftViewModel.shiftSettlementSettle() })
    }
}
