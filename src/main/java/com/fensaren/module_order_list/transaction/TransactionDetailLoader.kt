/*
 * Loads one transaction's detail for tip entry and checks eligibility twice: first on the list
 * item before any request, then on the fetched detail. It writes deviceFilter,
 * transactionDetailHolder and the tips load state on the view model. A missing or blocked item
 * clears both holders and completes without a request. The check returns a string resource id, and
 * any positive id means tips are blocked and names the toast to show.
 */
package com.fensaren.module_order_list.transaction

import com.fensaren.data.order.model.transaction.OrderTransactionItemModel
import com.fensaren.data.order.model.transaction.cannotTipsEnterToast
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_common.ui.view.CommonToastSize
import com.fensaren.module_order_list.R
import app.common.ui.ToastManager
import app.common.util.ShopUtil
import app.common.util.StringResUtils

/**
 * 加载并校验单笔流水详情；不可录入小费时直接结束 Loading，并显示对应 Toast。
 */
suspend fun TransactionTipsViewModel.loadTransactionDetail(transactionItem: OrderTransactionItemModel?) {
    if (transactionItem == null) {
        deviceFilter.value = null
        transactionDetailHolder.value = null
        setTipsLoadState(LoadState.Completed)
        return
    }

    // Zero or a negative id means the item may take tips.
    val blockedToastResId = cannotTipsEnterToast(transactionItem, isReceivableCanTipsAndUpdateCard.value)
    if (blockedToastResId > 0) {
        ToastManager.showToast(
            StringResUtils.getStringResource(blockedToastResId),
            R.drawable.ic_toast_tips,
            CommonToastSize.LARGE,
        )
        deviceFilter.value = null
        transactionDetailHolder.value = null
        setTipsLoadState(LoadState.Completed)
        return
    }

    // deviceFilter stays set to this id even if the request fails or the detail is later blocked.
    deviceFilter.value = transactionItem.id
    setTipsLoadState(LoadState.Loading)

    val result = orderRepository.getTransactionDetail(
        shopId = ShopUtil.getShopId2(shopRepository),
        transactionId = transactionItem.id,
    )

    result.onSuccess { detail ->
        if (detail != null) {
            // Rechecked on the fetched detail; a blocked result shows its toast and leaves the
            // holder null while still completing.
            val resolvedToastResId = cannotTipsEnterToast(detail, isReceivableCanTipsAndUpdateCard.value)
            if (resolvedToastResId > 0) {
                transactionDetailHolder.value = null
                ToastManager.showToast(
                    StringResUtils.getStringResource(resolvedToastResId),
                    R.drawable.ic_toast_tips,
                    CommonToastSize.LARGE,
                )
            } else {
                transactionDetailHolder.value = detail
            }
        } else {
            transactionDetailHolder.value = null
        }
        // A null detail still completes loading and clears the holder.
        setTipsLoadState(LoadState.Completed)
    }.onFailure {
        // On failure the holder keeps whatever value it already had and only the state changes.
        setTipsLoadState(LoadState.Error)
    }
}
