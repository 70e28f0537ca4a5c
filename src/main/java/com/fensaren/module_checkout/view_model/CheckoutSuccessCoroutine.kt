/*
 * Cancels the empty bar-tab order for a bill and then, on success, finishes checkout through the
 * view model; on failure it clears the loading message and shows the error text as a toast.
 */
package com.fensaren.module_checkout.view_model

import kotlin.jvm.internal.Ref
import app.common.util.ShopUtil
import app.common.util.ToastHelper

internal class CheckoutSuccessCoroutine(
    private val viewModel: BillViewModel,
    private val billId: String,
    private val isCashPayment: Boolean,
    private val isSplitBill: Boolean,
    private val amount: Long,
    private val payingInfo: String,
    private val unpaidDishNames: Ref.ObjectRef<List<String>>,
    private val hasUnpaid: Boolean,
) {
    suspend operator fun invoke() {
        val result = viewModel.barTabRepository().barTabCancelEmptyOrder(
            ShopUtil.getShopId(viewModel.shopRepository), billId
        )
        result.onSuccess {
            // The third flag is true only for a negative amount (e.g. -500 gives true, 0 gives
            // false); unpaidDishNames is read at this moment, so earlier changes to the Ref are
            // seen.
            viewModel.finishCheckout(
                isCashPayment, isSplitBill, amount < 0, payingInfo,
                unpaidDishNames.element.isEmpty(), hasUnpaid = hasUnpaid,
            )
        }
        result.exceptionOrNull()?.let {
            viewModel.loadingMessage().value = ""
            ToastHelper.showInfoText(it.message.toString())
        }
    }
}
