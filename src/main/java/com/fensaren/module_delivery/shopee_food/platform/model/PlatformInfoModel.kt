/*
 * Bundles a store's area, opening status and store record, each defaulting to a no-argument
 * instance.
 */
package com.fensaren.module_delivery.shopee_food.platform.model

import com.fensaren.module_delivery.shopee_food.login.model.Store

data class PlatformInfoModel(
    var area: Area = Area(), 
    var opening_status: OpeningStatus = OpeningStatus(), 
    var store: Store = Store(), 
)
