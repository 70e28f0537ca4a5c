package com.fensaren.data.delivery.go_food

/**
 * The shop id is read from HomeStateHolder on every call, never from params.
 */
internal suspend fun closeOrOpenShopRequest(repo: GoFoodRepository, params: Map<String, String>) = repo.goFoodApi.closeOrOpenShop(AmountInputDisplay.HomeStateHolder.shopId, params)
