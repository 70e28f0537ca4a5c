package app.transaction.view

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import com.fensaren.module_order_list.transaction.enterTips
import kotlinx.coroutines.launch
import androidx.paging.compose.LazyPagingItems
import app.payment.PayChannelFormatter
import com.fensaren.data.order.model.transaction.OrderTransactionItemModel
import com.fensaren.data.order.model.transaction.cannotTipsEnterToast
import com.fensaren.data.shop.model.PayChannelItemModel
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_order_list.transaction.TransactionTipsViewModel
import kotlinx.coroutines.flow.Flow
import teleport.TeleportManager

/*
 * The transactions / tips view model and views under the call forms of this package.
 */

/** The column headers of the transaction list. */
@Composable
fun TransactionListHeader(scrollState: ScrollState, headers: List<String>) {
    transactionListHeader(scrollState, headers)
}

/** The filters of the transactions page, right of the tabs. */
@Composable
fun TransactionTipsContent(modifier: Modifier, viewModel: TransactionTipsViewModel) {
    Box(modifier = modifier, contentAlignment = Alignment.CenterEnd) {
        TransactionTipsFilterView(viewModel)
    }
}

internal fun TransactionTipsViewModel.getLoadState(): LoadState = loadState

internal fun TransactionTipsViewModel.getPagingFlow(): Flow<PagingData<OrderTransactionItemModel>>? = transactionPagingFlow

internal fun TransactionTipsViewModel.setPagingItems(items: LazyPagingItems<OrderTransactionItemModel>?) {
    pagingItems = items
}

internal fun TransactionTipsViewModel.getQueryState(): MutableState<TeleportManager> = queryState

internal fun TransactionTipsViewModel.getSearchText(): MutableState<String> = searchText

/** The id of the transaction whose detail drawer is open (null: none). */
internal fun TransactionTipsViewModel.getSearchText2(): MutableState<String?> = searchText2

internal fun TransactionTipsViewModel.getSelectedTab(): MutableState<Int> = selectedTab

internal fun TransactionTipsViewModel.getTabTitles(): List<String> = tabTitles

internal fun TransactionTipsViewModel.isPendingState(): Boolean = isPending

internal fun TransactionTipsViewModel.setPending(pending: Boolean) {
    isPending = pending
}

internal fun TransactionTipsViewModel.isRefreshingState(): Boolean = isRefreshing

@get:JvmName("isRefreshingStateOf")
internal val TransactionTipsViewModel.isRefreshingState: Boolean
    get() = isRefreshing

internal fun TransactionTipsViewModel.getSortOrder(): MutableState<String> = sortOrder

internal fun TransactionTipsViewModel.hasTipEntryPermission(): Boolean = hasTipPermission

internal val TransactionTipsViewModel.tipsEnabledState: MutableState<Boolean>
    get() = tipsEnabled

/** Which filter list the options dialog shows. */
internal fun TransactionTipsViewModel.setSearchKeyword(keyword: String) {
    searchKeyword = keyword
}

/** The row of the chosen pay channel in the pay channel filter (null: all). */
internal fun TransactionTipsViewModel.setSelectedPageSize(index: Int?) {
    selectedPageSize = index
}

internal fun TransactionTipsViewModel.setSelectedPayChannel(channel: PayChannelItemModel?) {
    selectedPayChannel = channel
}

internal fun TransactionTipsViewModel.setServerFilter(userId: String?) {
    serverFilter = userId
}

internal fun TransactionTipsViewModel.setStatusFilter(status: String?) {
    statusFilter = status
}

internal fun TransactionTipsViewModel.setTipsStatusFilter(status: String?) {
    tipsStatusFilter = status
}

internal fun PayChannelFormatter.format(payChannel: String, paySubChannel: String? = ""): String =
    payChannelName(payChannel, paySubChannel)

internal fun cannotTipsEnterToast(item: OrderTransactionItemModel, isCompanyOrShopOwner: Boolean): Int =
    item.cannotTipsEnterToast(isCompanyOrShopOwner)

/** The keyed amount of a calculator output, in minor units (held in calculatorValue). */
internal var com.fensaren.module_common.calculator.model.CalculatorOutputModel.amount: Long
    get() = calculatorValue.value.toLongOrNull() ?: 0L
    set(value) {
        calculatorValue.value = value.toString()
    }

/** Where the decimal part of the keyed amount starts (-1: no decimal point keyed). */
internal var com.fensaren.module_common.calculator.model.CalculatorOutputModel.fraction: Int
    get() = decimalPosition.value
    set(value) {
        decimalPosition.value = value
    }

/** Two "solid" (keep trailing zeros) flags together: solid when either is. */
internal operator fun Boolean.plus(other: Boolean): Boolean = this || other

/**
 * Enters [tipsAmount] as the tips of [transaction] (on its PAX terminal first for PAX payments);
 * [onComplete] hears whether it went through.
 */
internal fun TransactionTipsViewModel.adjustTransaction(
    context: android.content.Context,
    tipsAmount: Long,
    transaction: com.fensaren.data.order.model.transaction.OrderTransactionDetailModel,
    onComplete: (Boolean) -> Unit,
) {
    viewModelScope.launch {
        var entered = false
        enterTips(transaction, context, tipsAmount) { entered = true }
        onComplete(entered)
    }
}
