package moremenu

import android.app.Activity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import app.customer.state.CustomerScreenState
import com.fensaren.module_order.common_order.CommonOrderViewModel
import com.fensaren.module_order.common_order.getCustomerSearch
import com.fensaren.module_order.orderDetail.OrderDetailViewModel
import java.lang.ref.WeakReference
import java.util.WeakHashMap

/**
 * The new order's "more" menu under the cart's argument names: bar tab actions for a bar tab
 * ([needOpenBarTabCustomerInfo]), its pre-auth status ([guestEmail]: "none" offers the pre-auth),
 * the pre-auth, the bar tab's cancel and the clearing of the cart.
 */
@Composable
fun CommonNewOrderMoreMenu(
    activity: Activity?,
    isShow: MutableState<Boolean>,
    viewModel: CommonOrderViewModel,
    orderDetailViewModel: OrderDetailViewModel,
    needOpenBarTabCustomerInfo: Boolean,
    guestEmail: String,
    onShowOpenPreAuthDialog: () -> Unit,
    onShowPayDialog: () -> Unit,
    onClearDialogOpen: (() -> Unit)?,
) = CommonNewOrderMoreMenu(
    activity,
    isShow,
    viewModel,
    orderDetailViewModel,
    showBarTabActions = needOpenBarTabCustomerInfo,
    orderType = guestEmail.ifEmpty { "none" },
    onPreAuth = onShowOpenPreAuthDialog,
    onCancelOrder = onShowPayDialog,
    onRemoveAllItems = onClearDialogOpen,
)

/** Whether the menu offers "add customer" (the customer panel may take one). */
fun CustomerScreenState.printState(): MutableState<Boolean> = showDialog

/** The customer picker of the panel: shown ([isEnabled]) and its dime credit option ([settings]). */
fun CustomerScreenState.config(): CustomerPickerConfig = pickerConfigs.getOrPut(this) { CustomerPickerConfig(this) }

private val pickerConfigs = WeakHashMap<CustomerScreenState, CustomerPickerConfig>()

class CustomerPickerConfig(state: CustomerScreenState) {
    private val stateRef = WeakReference(state)
    /** The member search is shown. */
    var isEnabled: Boolean
        get() = stateRef.get()?.getCustomerSearch()?.visible ?: false
        set(value) {
            stateRef.get()?.getCustomerSearch()?.setVisible(value)
        }

    private val dimeCredit = DimeCreditOption()

    fun settings(): DimeCreditOption = dimeCredit

    /** Whether a dime credit customer may be picked (off while a dime credit channel is open). */
    class DimeCreditOption {
        private val enabled = mutableStateOf(true)
        var isEnabled: Boolean
            get() = enabled.value
            set(value) {
                enabled.value = value
            }
    }
}
