/*
 * Returns goFoodApi.merchantConfig() directly, with no arguments and no dispatcher switch.
 */
package com.fensaren.data.delivery.go_food

internal suspend fun merchantConfigRequest(repo: GoFoodRepository) = repo.goFoodApi.merchantConfig()
