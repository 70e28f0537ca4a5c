/*
 * Invokable wrapper that passes a page index and size to getPrepareAndReadyList and ignores any
 * result.
 */
package com.fensaren.module_delivery.grab_food.repository

// Prepare列表分页请求，返回值不使用
class PrepareLoadMoreLambda(
    private val repository: VeltaLiaRepository
) {
    suspend operator fun invoke(pageIndex: Int, pageSize: Int) {
        repository.getPrepareAndReadyList(pageIndex, pageSize)
    }
}
