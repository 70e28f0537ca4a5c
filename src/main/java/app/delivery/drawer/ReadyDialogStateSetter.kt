/*
 * Checkbox callback that writes each checked value into the shared neverRemind state.
 */
package app.delivery.drawer

import androidx.compose.runtime.MutableState

internal class ReadyDialogStateSetter(
    private val neverRemind: MutableState<Boolean>
) : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) {
        neverRemind.value = checked
    }
}
