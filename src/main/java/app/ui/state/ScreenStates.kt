package app.ui.state

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.fensaren.data.crm.model.CustomerModel

/**
 * Which page the customer screen shows (0 = idle/images, then the steps of the flow the screen
 * follows, e.g. 1 member login, 2 card swipe, 3 bill success) and the shop name it greets with.
 * The callers set the page as a step, a count or a selected tab; all three are the page.
 */
class ScreenState {
    private val page = mutableIntStateOf(0)
    private val shop = mutableStateOf("")

    /** The page shown now. */
    val state: Int
        get() = page.intValue

    fun currentStep(): Int = page.intValue

    fun setStep(step: Int) {
        page.intValue = step
    }

    fun setCount(count: Int) {
        page.intValue = count
    }

    fun setSelectedTab(tab: Int) {
        page.intValue = tab
    }

    val shopName: String
        get() = shop.value

    fun setShopName(name: String) {
        shop.value = name
    }

    fun bindShopName(name: String) {
        shop.value = name
    }

    /** The name the idle page welcomes customers to: the shop. */
    fun getWelcomeName(): String = shop.value
}

/**
 * The customer screen's left panel: the shop (title) and the staff member serving (brandName),
 * the customer logged in there, the member-login input, the sign-up form's fields and errors,
 * and the CRM member picked for the order.
 */
class LeftPanelState {
    var title by mutableStateOf("")
    var brandName by mutableStateOf("")

    fun setShopName(name: String) {
        title = name
    }

    fun setNickname(name: String) {
        brandName = name
    }

    val customer = mutableStateOf<CustomerModel?>(null)

    /** The same customer state, as some screens name it. */
    val customerState
        get() = customer

    /** Whether a member is logged in on the customer screen. */
    var loggedIn by mutableStateOf(false)

    fun setFlag(value: Boolean) {
        loggedIn = value
    }

    var loginInput by mutableStateOf("")

    val firstName = mutableStateOf("")
    val lastName = mutableStateOf("")
    val phoneNumber = mutableStateOf("")
    val firstNameError = mutableStateOf("")
    val phoneError = mutableStateOf("")

    val crmUser = mutableStateOf<CustomerModel?>(null)
    val selectedCustomer = mutableStateOf<CustomerModel?>(null)
    var refreshing by mutableStateOf(false)
    var selectUUID by mutableStateOf("")
}
