/*
 * Saves the current value of the accept-dialog state under the accept_online_order_need_dialog key
 * in AppCache.
 */
package app.delivery.drawer

import androidx.compose.runtime.MutableState
import com.blankj.utilcode.util.Utils
import com.fensaren.module_common.cache.AppCache

class SaveAcceptDialogFlagLambda(
    private val state: MutableState<Boolean>,
) {
    suspend operator fun invoke() {
        AppCache.saveBool(
            Utils.getApp(),
            "accept_online_order_need_dialog",
            state.value
        )
    }
}
