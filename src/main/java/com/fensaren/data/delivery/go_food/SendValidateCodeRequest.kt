/*
 * Hands the params map unchanged to goFoodApi.sendValidateCode and returns its result.
 */
package com.fensaren.data.delivery.go_food

internal suspend fun sendValidateCodeRequest(repo: GoFoodRepository, params: Map<String, String>) = repo.goFoodApi.sendValidateCode(params)
