package selection

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

/** Where the order detail's current selection (a dish line or seat id) is picked; null when nothing is picked. */
class SelectionSource {
    val selection: MutableState<String?> = mutableStateOf(null)
}
