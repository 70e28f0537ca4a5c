/*
 * Returns goFoodApi.userConfig() directly, with no arguments, caching or dispatcher switch.
 */
package com.fensaren.data.delivery.go_food

internal suspend fun userConfigRequest(repo: GoFoodRepository) = repo.goFoodApi.userConfig()
