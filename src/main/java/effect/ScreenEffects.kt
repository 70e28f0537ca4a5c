package effect

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.platform.LocalView
import androidx.lifecycle.viewmodel.compose.viewModel
import appstate.AppStateHolder
import com.fensaren.module_home.change_schedule.view_model.ShiftViewModel

/*
 * Side effects of the shift detail screen.
 */

/** Keeps the screen on while the shift detail is shown. */
@Composable
fun ScreenSetupEffect() {
    val view = LocalView.current
    DisposableEffect(view) {
        val before = view.keepScreenOn
        view.keepScreenOn = true
        onDispose { view.keepScreenOn = before }
    }
}

/** Leaving the screen closes its history dialog. */
@Composable
fun ScreenDisposeEffect() {
    val shiftViewModel: ShiftViewModel = viewModel()
    DisposableEffect(Unit) {
        onDispose { shiftViewModel.isHistoryVisible = false }
    }
}

/** Back in the foreground, the shift detail is queried again. */
@Composable
fun ScreenStateEffect() {
    val shiftViewModel: ShiftViewModel = viewModel()
    LaunchedEffect(Unit) {
        var wasForeground = AppStateHolder.foregroundFlow.value
        AppStateHolder.foregroundFlow.collect { foreground ->
            if (foreground && !wasForeground) shiftViewModel.queryShiftDetail()
            wasForeground = foreground
        }
    }
}

/** The shift view model follows the screen's lifecycle while it is shown. */
@Composable
fun LifecycleEffect() {
    val shiftViewModel: ShiftViewModel = viewModel()
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    DisposableEffect(lifecycle) {
        lifecycle.addObserver(shiftViewModel)
        onDispose { lifecycle.removeObserver(shiftViewModel) }
    }
}
