/*
 * Runs batch settlement on each terminal item in list order. Each job returned by the view model
 * is bridged to a CompletableDeferred that the loop awaits. If starting a job throws, the error is
 * logged and uploaded with the shop name and store code, and the loop goes on to the next item.
 */
package com.fensaren.module_home.change_schedule.view_model

import android.app.Activity
import app.common.util.ShopUtil
import app.log.LogUtils
import com.fensaren.data.checkout.model.ThirdPartyTerminalItemModel
import kotlinx.coroutines.CompletableDeferred

class ProcessBatchSettlementLambda(
    private val list: List<ThirdPartyTerminalItemModel>,
    private val model: ShiftViewModel,
    private val activity: Activity,
    private val forceAliPay: Boolean
) {

    suspend operator fun invoke() {
        // Terminals are settled one after another; each waits for the previous job to complete
        for (index in list.indices) {
            val item = list[index]
            val deferred = CompletableDeferred<Unit>()
            try {
                val job = model.checkAndBatchSettlement(
                    activity = activity,
                    item = item,
                    forceAliPay = forceAliPay
                )
                // invokeOnCompletion fires on success, failure or cancellation, so a job that ends
                // abnormally still releases the loop.
                job.invokeOnCompletion {
                    deferred.complete(Unit)
                }
            } catch (e: Exception) {
                LogUtils.error(
                    logFileName = "AutoBatchSettlement",
                    infoMap = mapOf(
                        "data" to "Auto batch settlement running Exception......",
                        "shopName" to ShopUtil.getShopName(model.shopRepository),
                        "shopStoreCode" to ShopUtil.getShopStoreCode(model.shopRepository)
                    ),
                    isUpload = true
                )

                // Completing here keeps the await below from suspending forever when no job was
                // started.
                deferred.complete(Unit)
            }
            deferred.await()
        }
    }
}
