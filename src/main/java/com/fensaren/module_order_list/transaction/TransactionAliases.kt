package com.fensaren.module_order_list.transaction

import android.content.Context
import androidx.compose.runtime.MutableState
import com.fensaren.data.order.model.transaction.cannotTipsEnterToast
import com.fensaren.data.order.model.transaction.toOrderTransactionItemModel
import app.pax.pay.PaxSiPayManager
import com.fensaren.data.order.repository.OrderRepository
import com.fensaren.data.pay.pax_si.model.PaxSiPayResponseModel
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.module_common.model.LoadState

/*
 * The transaction / tips view model under the call forms of this package.
 */

/** The query map of the transaction list (handed to the paging source, then updated in place). */
internal fun TransactionTipsViewModel.setTransactionPagingMap(params: Map<String, Any?>) {
    extraParams = params
}

internal fun TransactionTipsViewModel.getTransactionPagingMap(): Map<String, Any?> = extraParams

internal fun TransactionTipsViewModel.getSearchText(): MutableState<String> = searchText

internal fun TransactionTipsViewModel.setLoadState(state: LoadState) {
    loadState = state
}

internal fun OrderRepository.getOrderTransactionsFlow(queryParams: Map<String, Any?>) = getTransactionList(queryParams)

@Suppress("UNCHECKED_CAST")
internal fun Map<String, Any?>.clear() {
    (this as MutableMap<String, Any?>).clear()
}

@Suppress("UNCHECKED_CAST")
internal fun Map<String, Any?>.putAll(from: Map<String, Any?>) {
    (this as MutableMap<String, Any?>).putAll(from)
}

/** The one PAX terminal manager the tips adjust uses. */
private val sharedPaxManager: PaxSiPayManager by lazy { PaxSiPayManager() }

internal fun PaxSiPayManager.Companion.getInstance(): PaxSiPayManager = sharedPaxManager

internal fun PaxSiPayManager.setTerminalAddress(ip: String?, port: String?) = setAddress(ip, port)

/** Adjusts the tips of the terminal transaction [transId] to [tipsAmount]. */
internal suspend fun PaxSiPayManager.adjustTransaction(
    context: Context,
    transId: String,
    tipsAmount: String,
    syncTransId: String?,
    posId: String,
    shopRepository: ShopRepository,
): Result<PaxSiPayResponseModel> = doCreditRequestForAdjustTips(context, transId, tipsAmount, syncTransId, posId, shopRepository)

internal fun cannotTipsEnterToast(item: com.fensaren.data.order.model.transaction.OrderTransactionItemModel, isCompanyOrShopOwner: Boolean): Int =
    item.cannotTipsEnterToast(isCompanyOrShopOwner)

internal fun cannotTipsEnterToast(detail: com.fensaren.data.order.model.transaction.OrderTransactionDetailModel, isCompanyOrShopOwner: Boolean): Int =
    detail.toOrderTransactionItemModel().cannotTipsEnterToast(isCompanyOrShopOwner)

/** Whether the user sees every transaction (company / shop owner); tips of ended shifts stay editable for them. */
internal val TransactionTipsViewModel.isReceivableCanTipsAndUpdateCard: MutableState<Boolean>
    get() = canViewAllTransactions

internal fun TransactionTipsViewModel.setTipsLoadState(state: LoadState) {
    tipsLoadState = state
}

/** Adjusts the tips of the transaction on its PAX terminal. */
internal suspend fun TransactionTipsViewModel.paxAdjustEntry(
    context: Context,
    tipsAmount: Long,
    detail: com.fensaren.data.order.model.transaction.OrderTransactionDetailModel,
) = paxTransactionAdjust(context, tipsAmount, detail)

/** Enters [paymentId] (the tips amount) on the transaction. */
internal suspend fun com.fensaren.data.checkout.repository.CheckoutRepository.orderTipsEnterWithTransaction(
    paymentId: Long,
    transactionId: String,
    shopId: String,
) = orderTipsEnterWithTransaction(amount = paymentId, transactionId = transactionId, shopId = shopId)

internal fun TransactionTipsViewModel.getPagingItems() = pagingItems

internal fun TransactionTipsViewModel.getTableHeads(): List<String> = getTransactionTableHeaders()
