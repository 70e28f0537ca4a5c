/*
 * Pairs merchant and store details, each defaulting to a freshly constructed instance.
 */
package com.fensaren.module_delivery.shopee_food.login.model

data class ShopeeMerchantInfoModel(
    var merchant_detail:MerchantDetail = MerchantDetail(),
    var store_detail:StoreDetail = StoreDetail()
)
