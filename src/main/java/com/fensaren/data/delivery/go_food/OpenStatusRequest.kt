package com.fensaren.data.delivery.go_food

/**
 * Reads the same shopId holder as closeOrOpenShopRequest, at the moment of the call.
 */
internal suspend fun openStatusRequest(repo: GoFoodRepository) = repo.goFoodApi.openStatus(AmountInputDisplay.HomeStateHolder.shopId)
