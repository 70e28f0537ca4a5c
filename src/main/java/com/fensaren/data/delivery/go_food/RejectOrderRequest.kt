/*
 * Runs rejectOrderBlock with orderId and the RejectRequestModel on the IO dispatcher, suspending
 * the caller until it returns.
 */
package com.fensaren.data.delivery.go_food

import com.fensaren.data.delivery.go_food.model.RejectRequestModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun rejectOrderRequest(repo: GoFoodRepository, orderId: String, params: RejectRequestModel) = withContext(Dispatchers.IO) {
    rejectOrderBlock(repo, orderId, params)
}
