package printer.ipinput

import androidx.compose.ui.focus.FocusRequester

/**
 * Focus targets of the four octet fields of IpInputView, in order.
 */
class IpInputSlots private constructor() {
    private val requesters = List(4) { FocusRequester() }

    fun first(): FocusRequester = requesters[0]
    fun second(): FocusRequester = requesters[1]
    fun third(): FocusRequester = requesters[2]
    fun fourth(): FocusRequester = requesters[3]

    companion object {
        val instance = IpInputSlots()
    }
}
