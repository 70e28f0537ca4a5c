/*
 * Reloads shift settlement detail. It clears the old items and settlement, fetches fresh data, and
 * on success stores it and queries the unclosed count.
 */
package com.fensaren.module_home.change_schedule.view_model

import com.fensaren.data.change_schedule.model.ShiftSettlementModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

class ShiftDetailQueryLambda(private val model: ShiftViewModel) {

    suspend operator fun invoke(scope: CoroutineScope) {
        model.isSettlementEnabled = true
        model.shiftItems.clear()
        model.settlement.value = null

        val response = scope.async { ShiftSettlementFetchLambda(model).invoke() }.await()
        // A failed or null result leaves settlement null and skips the unclosed count query.
        response.getOrNull()?.let {
            model.settlement.value = it
            model.queryUnclosedCount()
        }
        model.isSettlementEnabled = false
    }
}
