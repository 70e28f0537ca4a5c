package com.fensaren.module_order_list.transaction

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.fensaren.data.order.model.transaction.OrderTransactionItemModel

/** The transaction list of the tips tab: [status] is the tab, [deviceName] the selected row. */
@Composable
fun TransactionListView(
    modifier: Modifier,
    deviceName: String?,
    status: Int,
    onSelectTransaction: (OrderTransactionItemModel?) -> Unit,
) {
    TransactionListView(modifier = modifier, selectedTab = status, selectedId = deviceName, onSelectTransaction = onSelectTransaction)
}

/** The transaction list of the transactions tab: [searchText] is the selected row. */
@Composable
fun TransactionListView(
    selectedTab: Int,
    modifier: Modifier,
    searchText: String?,
    onItemClick: (OrderTransactionItemModel?) -> Unit,
) {
    TransactionListView(modifier = modifier, selectedTab = selectedTab, selectedId = searchText, onSelectTransaction = onItemClick)
}
