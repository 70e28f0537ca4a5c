/*
 * Chooses readyOrderForDelivery when isDelivery is true, otherwise readyOrderForShop; both receive
 * orderId and params unchanged.
 */
package com.fensaren.data.delivery.go_food

internal suspend fun readyOrderRequest(repo: GoFoodRepository, orderId: String, isDelivery: Boolean, params: Map<String, String>) = if (isDelivery) repo.goFoodApi.readyOrderForDelivery(orderId, params) else repo.goFoodApi.readyOrderForShop(orderId, params)
