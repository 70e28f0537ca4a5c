/*
 * Runs acceptOrderBlock on the IO dispatcher, suspending the caller until it returns.
 */
package com.fensaren.data.delivery.go_food

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun acceptOrderRequest(repo: GoFoodRepository, orderId: String) = withContext(Dispatchers.IO) {
    acceptOrderBlock(repo, orderId)
}
