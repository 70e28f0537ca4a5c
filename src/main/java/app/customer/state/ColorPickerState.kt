/*
 * Holds the Compose snapshot state for a tag color picker: the typed text, hint, hex color string,
 * picked colors and the picking and locked flags. open and bounds are read-only delegated state,
 * so nothing can reassign them through this class.
 */
package app.customer.state

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color

class ColorPickerState {
    val open: Boolean by mutableStateOf(false)
    var hint: MutableState<String> = mutableStateOf("")
    var text: String by mutableStateOf("")
    var colorHex: MutableState<String> = mutableStateOf("#FFC6C6")
    val bounds: Rect by mutableStateOf(Rect(0f, 0f, 0f, 0f))
    var picking: Boolean by mutableStateOf(false)
    var colors: SnapshotStateList<Color> = mutableStateListOf()
    var locked: Boolean by mutableStateOf(false)

    /**
     * Restores only hint, text, colorHex and picking. The default hex here must match the initial
     * value of colorHex. open, bounds, colors and locked keep their current values.
     */
    fun reset() {
        hint.value = ""
        text = ""
        colorHex.value = "#FFC6C6"
        picking = false
    }

    /** Nothing typed for a new tag. */
    fun isEmpty(): Boolean = text.isEmpty()
}
