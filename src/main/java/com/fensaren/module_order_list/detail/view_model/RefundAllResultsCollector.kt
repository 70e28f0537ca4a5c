/*
 * Runs the refund result step for each refund item in turn and returns their results, or null if
 * any step throws.
 */
package com.fensaren.module_order_list.detail.view_model

import android.content.Context
import com.fensaren.data.order.model.detail_v2.BillTransactionRefundModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

/**
 * 全部退款结果收集器
 * 循环等待所有退款项完成等待操作
 */
class RefundAllResultsCollector(
    private val results: List<BillTransactionRefundModel>,
    private val viewModel: OrderOperationViewModel,
    private val context: Context
) {
    /**
     * Each async is awaited before the next starts, so items run one at a time in input order; an
     * empty input gives an empty list.
     */
    suspend fun collect(scope: CoroutineScope): List<BillTransactionRefundModel>? {
        return try {
            // 等待所有退款项完成等待操作
            results.map { result ->
                scope.async { OrderRefundResultCompute(result, viewModel, context) }.await()
            }
        } catch (e: Exception) {
            // One failing item discards every result, including those already computed.
            null
        }
    }
}
