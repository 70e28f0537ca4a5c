/*
 * Error-path step for the bill view model: it writes one log entry with context from the model's
 * user, shop repository, order and bill, then hands control back to the model for recovery.
 */
package com.fensaren.module_checkout.view_model

import app.log.LogUtils
import kotlin.jvm.internal.Ref

/** Logs the failed response with shop, order and user context, then recovers the bill state. */
private class HandleResponseErrorAction(
    val throwable: Throwable,
    val errorMessage: Ref.ObjectRef<String>,
    val model: BillViewModel,
) {
    suspend fun run() {
        LogUtils.logError(
            "Exception",
            mapOf(
                "func" to "handleResponseError",
                "exception" to throwable.javaClass.simpleName,
                "err_msg" to errorMessage.element,
                "shop_name" to model.user?.shopName,
                "shopStoreCode" to (model.shopRepository.getShopInfoFromLocal()?.store_code ?: ""),
                "shop_id" to model.user?.shopId,
                "order_id" to model.orderId,
                "bill_id" to model.bill.billId,
                "user_id" to model.user?.userId,
                "isCardPrice" to model.isCardPriceEnabled(),
                "stackTrace" to LogUtils.buildCallStack(),
            )
        )
        // Recovery starts only after the log call returns, so the logged fields show the state
        // from before recovery.
        model.recoverAfterError()
    }
}
