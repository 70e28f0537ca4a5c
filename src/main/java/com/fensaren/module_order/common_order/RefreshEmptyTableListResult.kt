/*
 * Loads the current shop's empty tables through the table repository and returns that repository's
 * Result to the caller.
 */
package com.fensaren.module_order.common_order

import com.fensaren.data.table.model.EmptyTableListModel
import app.common.util.ShopUtil

class RefreshEmptyTableListResult(val viewModel: CommonOrderViewModel) {
    suspend fun invokeSuspend(): Result<EmptyTableListModel> {
        return viewModel.tableRepository.queryAllEmptyTableList(ShopUtil.getShopId2(
            viewModel.shopRepository
        ))
    }
}
