package com.fensaren.module_delivery.grab_food.model

import com.google.gson.annotations.SerializedName

/**
 * @描述: 店家信息
 */
data class ShopInfoModel(
    /** 商户 */
    @SerializedName(value = "merchant") val merchant: MerchantModel?
)
