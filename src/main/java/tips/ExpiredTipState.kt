package tips

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.fensaren.data.shop.model.ShopModelItem

/**
 * The shop version's expiry reminders (licence expiry), set from the shop version and the expiry
 * reminder configs (ExpirationReminders / ExpiredConfigStore): index 0 is the top bar tip, index 1
 * the dialog (its image, phone and text) and index 2 the order screens' notice. Once the version
 * has expired every reminder shows and the user must log out.
 */
class ExpiredTipState {
    val showFirstTip: MutableState<Boolean> = mutableStateOf(false)
    val showSecondTip: MutableState<Boolean> = mutableStateOf(false)
    val showThirdTip: MutableState<Boolean> = mutableStateOf(false)
    val isExpired: MutableState<Boolean> = mutableStateOf(false)
    val shopName: MutableState<String> = mutableStateOf("")
    val versionName: MutableState<String> = mutableStateOf("")
    /** Whole days left until the earliest version item expires (negative once expired). */
    val remainingDays: MutableState<Long> = mutableStateOf(0L)
    val image: MutableState<String> = mutableStateOf("")
    val phone: MutableState<String> = mutableStateOf("")
    val text: MutableState<String> = mutableStateOf("")
    val shopInfo: MutableState<ShopModelItem?> = mutableStateOf(null)

    /** The expiry dialog offers its action as a button (otherwise as a text link). */
    var showButton: Boolean = true

    // The dialog's names for the same state.
    val showDialog: MutableState<Boolean>
        get() = showSecondTip
    val logoutRequired: MutableState<Boolean>
        get() = isExpired
    val nickname: MutableState<String>
        get() = shopName
    val count: MutableState<Long>
        get() = remainingDays
    val subtitle: MutableState<String>
        get() = text
    val imageUrl: MutableState<String>
        get() = image

    // The order screens' names for the same state.
    fun loadingFlag(): MutableState<Boolean> = showThirdTip
    fun expiredFlag(): MutableState<Boolean> = isExpired
    fun shopInfo(): MutableState<ShopModelItem?> = shopInfo
    fun versionName(): MutableState<String> = versionName
    fun leftDays(): MutableState<Long> = remainingDays
}
