package homestate

import kotlinx.coroutines.flow.MutableStateFlow

/**
 * What the home page loaded for the signed-in user and shop: who is signed in, the shop's payment
 * mode, and which entries (shift, end of day, settlement, cash drawer, call waiter) are offered.
 * Process-wide; HomeViewModel writes it on each page load.
 */
object HomeState {
    val nickname = MutableStateFlow("")
    val roleName = MutableStateFlow("")
    val userId = MutableStateFlow("")

    /** The shop's service method is "eat first, pay later". */
    val eatFirstPayLater = MutableStateFlow(false)

    val homeEntryEnabled = MutableStateFlow(false)
    val shiftManage = MutableStateFlow(false)
    val endOfDay = MutableStateFlow(false)
    val settlement = MutableStateFlow(false)
    val cashDrawerManage = MutableStateFlow(false)

    /** The shop has the call-waiter service on. */
    val fenveTixSetting = MutableStateFlow(false)
}
