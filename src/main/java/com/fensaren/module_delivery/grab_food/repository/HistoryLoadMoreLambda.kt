/*
 * Invokable wrapper that passes a page index and size to getHistoryOrderList, ignoring any result.
 */
package com.fensaren.module_delivery.grab_food.repository

// 历史订单列表分页请求，返回值不使用
class HistoryLoadMoreLambda(
    private val repository: VeltaLiaRepository
) {
    suspend operator fun invoke(pageIndex: Int, pageSize: Int) {
        repository.getHistoryOrderList(pageIndex, pageSize)
    }
}
