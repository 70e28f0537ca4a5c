/*
 * Confirm handler for the ready-order dialog. It holds what it needs as constructor fields, so it
 * can be passed around as a plain () -> Unit.
 */
package app.delivery.drawer

import androidx.compose.runtime.MutableState
import com.blankj.utilcode.util.Utils
import com.fensaren.data.delivery.common.model.DeliveryOrderDetailModel
import com.fensaren.module_common.cache.AppCache
import com.fensaren.module_delivery.order_list.DeliveryOrderListViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ReadyOrderConfirmAction(
    private val coroutineScope: CoroutineScope,
    private val neverRemind: MutableState<Boolean>,
    private val deliveryOrderListViewModel: DeliveryOrderListViewModel,
    private val model: DeliveryOrderDetailModel,
    private val onConfirmed: (() -> Unit)?,
    private val onDismissed: (() -> Unit)?
) : () -> Unit {
    override fun invoke() {
        // Persists the checkbox under its own key, separate from the accept flag. The write runs
        // in a launched coroutine, so the submit below does not wait for it.
        coroutineScope.launch {
            AppCache.saveBool(
                app = Utils.getApp(),
                key = "ready_online_order_need_dialog",
                value = neverRemind.value
            )
        }
        ReadyOrderCheckLambda.dispatchSubmit(
            viewModel = deliveryOrderListViewModel,
            model = model,
            onConfirmed = onConfirmed,
            onDismissed = onDismissed
        )
    }
}
