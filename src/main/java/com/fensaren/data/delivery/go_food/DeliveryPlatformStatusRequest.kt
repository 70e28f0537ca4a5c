/*
 * Queries service status for whichever country code FlavorUtil resolves on each call.
 */
package com.fensaren.data.delivery.go_food

import app.util.FlavorUtil

internal suspend fun deliveryPlatformStatusRequest(repo: GoFoodRepository) =
    repo.goFoodApi.getServiceStatus(FlavorUtil.resolveCountryCode())
