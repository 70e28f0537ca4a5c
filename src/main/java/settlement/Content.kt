package settlement

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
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
        ShiftOverView()
        if (shiftViewModel.showSettlementList.value) {
            ShiftSettlementListView {
                shiftViewModel.setShowSettlementList(false)
            }
        }
    }
    ShiftTopLayerView(shiftViewModel)
}
