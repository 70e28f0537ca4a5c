/*
 * Passes orderId straight to goFoodApi.orderDetail and returns its result unchanged.
 */
package com.fensaren.data.delivery.go_food

internal suspend fun orderDetailRequest(repo: GoFoodRepository, orderId: String) = repo.goFoodApi.orderDetail(orderId)
