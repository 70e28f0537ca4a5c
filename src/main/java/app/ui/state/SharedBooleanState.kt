/*
 * Holds one process-wide Compose boolean, initially false, observed by recomposition.
 */
package app.ui.state

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

object SharedBooleanState {
    val booleanState: MutableState<Boolean> = mutableStateOf(false)
}
