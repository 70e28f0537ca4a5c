/*
 * Watches the shift view model's load state and shows the network error toast when that state
 * becomes Error.
 */
package error

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.lifecycle.viewmodel.compose.viewModel
import app.common.util.ToastHelper
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_home.R
import com.fensaren.module_home.change_schedule.view_model.ShiftViewModel

/** A failed load of the shift detail shows the network error toast. */
@Composable
fun ErrorEffect() {
    val shiftViewModel: ShiftViewModel = viewModel()
    val state = shiftViewModel.getShiftLoadState().value
    // Keyed on the state, so the toast shows once each time the state changes to Error, not on
    // every recomposition.
    LaunchedEffect(state) {
        if (state == LoadState.Error) ToastHelper.showErrorRes(R.string.common_network_error_tips)
    }
}
