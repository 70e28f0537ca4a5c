package camera

import androidx.compose.runtime.Composable
import app.ui.screen2.IdleImagePage
import app.ui.state.ScreenState

/**
 * The main screen's customer display while no order is on it (steps 0 and 1): the display's
 * pictures in turn, or the welcome page with [welcomeName].
 */
@Composable
fun StartMultiCamera(state: ScreenState, images: List<String>?, welcomeName: String) =
    IdleImagePage(state, images, welcomeName)
