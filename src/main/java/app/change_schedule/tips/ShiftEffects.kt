package app.change_schedule.tips

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.data.change_schedule.model.ShiftInfoItemModel
import com.fensaren.module_home.change_schedule.view_model.ShiftViewModel

/** The shift shown becomes the selected shift (its tips and summary rows read it). */
@Composable
fun ShiftEffects(shiftInfoItemModel: ShiftInfoItemModel) {
    val shiftViewModel: ShiftViewModel = viewModel()
    LaunchedEffect(shiftInfoItemModel.id) {
        shiftViewModel.selectedShiftInfo.value = shiftInfoItemModel
    }
}
