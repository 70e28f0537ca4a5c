package com.fensaren.data.delivery.go_food

/**
 * Reads the same restaurant uuid as closeOrOpenShopRequest, at the moment of the call.
 */
internal suspend fun openStatusRequest(repo: GoFoodRepository) = repo.goFoodApi.getOpenStatus(GoFoodCache.getUuid())
