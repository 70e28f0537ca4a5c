/*
 * Asks before completing an online order, unless a saved flag says to complete it straight away.
 * When the flag is false, it shows a confirm dialog with a "never prompt again" checkbox.
 * Confirming saves the checkbox state and then completes the order through OrderCompletionHelper.
 * For example, with the flag saved as false, the user ticks the box and confirms, so true is saved
 * and the next call skips the dialog.
 */
package app.delivery.drawer

import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import app.common.ui.CommonConfirmParams
import app.common.ui.ToastManager
import app.common.util.StringResUtils
import com.blankj.utilcode.util.Utils
import com.fensaren.data.delivery.common.model.DeliveryOrderDetailModel
import com.fensaren.module_common.cache.AppCache
import com.fensaren.module_delivery.R
import com.fensaren.module_delivery.order_list.DeliveryOrderListViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class CompleteOrderCheckLambda(
    private val listViewModel: DeliveryOrderListViewModel,
    private val orderDetail: DeliveryOrderDetailModel,
    private val onConfirm: () -> Unit,
    private val onDismiss: () -> Unit,
    private val scope: CoroutineScope,
) {
    suspend operator fun invoke() {
        // This is held as Compose state so that the checkbox in bottomView redraws on each toggle;
        // the confirm handler reads its latest value.
        val needShowDialog = mutableStateOf(
            AppCache.getBool(
                Utils.getApp(),
                "complete_online_order_need_dialog",
                false
            )
        )
        // A stored true skips the dialog even though the key name says a dialog is needed.
        if (needShowDialog.value) {
            // 直接完成订单
            OrderCompletionHelper.completeOrder(
                listViewModel, orderDetail, onConfirm, onDismiss
            )
        } else {
            // 显示对话框
            ToastManager.showDialog(
                CommonConfirmParams(
                    titleTextView = StringResUtils.getStringResource(R.string.complete_order),
                    content = StringResUtils.getStringResource(R.string.is_order_completed),
                    onConfirm = {
                        scope.launch {
                            // The save runs in its own coroutine, and completeOrder below is
                            // called without waiting for it. Nothing is saved if the dialog is
                            // closed without confirming.
                            AppCache.saveBool(
                                Utils.getApp(),
                                "complete_online_order_need_dialog",
                                needShowDialog.value
                            )
                        }
                        OrderCompletionHelper.completeOrder(
                            listViewModel, orderDetail, onConfirm, onDismiss
                        )
                    },
                    bottomView = {
                        // 不再提示的复选框
                        NeverPromptAgainCheckbox(
                            checked = needShowDialog.value,
                            onChange = remember(needShowDialog) {
                                { checked: Boolean -> needShowDialog.value = checked }
                            }
                        )
                    },
                )
            )
        }
    }
}
