package com.fensaren.data.delivery.go_food

/**
 * The restaurant uuid is read from GoFoodCache on every call, never from params.
 */
internal suspend fun closeOrOpenShopRequest(repo: GoFoodRepository, params: Map<String, String>) = repo.goFoodApi.updateOpenClose(GoFoodCache.getUuid(), params)
