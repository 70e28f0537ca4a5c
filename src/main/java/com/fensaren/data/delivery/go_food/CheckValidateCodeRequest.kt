/*
 * Forwards the params map unchanged to goFoodApi.checkValidate and returns its result.
 */
package com.fensaren.data.delivery.go_food

internal suspend fun checkValidateCodeRequest(repo: GoFoodRepository, params: Map<String, String>) = repo.goFoodApi.checkValidate(params)
