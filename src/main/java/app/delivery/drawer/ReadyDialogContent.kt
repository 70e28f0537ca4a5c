/*
 * Binds a caller-owned Boolean state to the prompt checkbox, so a toggle in the dialog writes
 * straight into the caller's MutableState.
 */
package app.delivery.drawer

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember

@Composable
fun ReadyDialogContent(state: MutableState<Boolean>) {
    val needDialog by state
    // Keyed on state, so the setter lambda is rebuilt only when a different state object is
    // passed.
    val setNeedDialog = remember(state) {
        { value: Boolean -> state.value = value }
    }
    NeverPromptAgainCheckbox(needDialog, setNeedDialog)
}
