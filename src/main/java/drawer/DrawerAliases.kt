package drawer

import androidx.compose.runtime.Composable
import app.delivery.drawer.toStatusSnapshot as orderStatusSnapshot
import com.fensaren.data.delivery.common.model.DeliveryOrderDetailModel
import order.status.Order

// The order detail drawer's parts under the names the operation view model imports them by.

@Composable
fun NeverPromptAgainCheckbox(checked: Boolean, onCheckedChange: (Boolean) -> Unit) =
    app.delivery.drawer.NeverPromptAgainCheckbox(checked, onCheckedChange)

fun DeliveryOrderDetailModel.toStatusSnapshot(): Order = orderStatusSnapshot()
