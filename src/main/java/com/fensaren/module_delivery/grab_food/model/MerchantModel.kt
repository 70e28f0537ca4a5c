package com.fensaren.module_delivery.grab_food.model

import com.google.gson.annotations.SerializedName

/**
 * @描述: 商户
 */
data class MerchantModel(
    /** 商户客服电话 */
    @SerializedName(value = "cePhone") val servicePhone: String? = "",
    /** 商户ID */
    @SerializedName(value = "ID") val merchantId: String? = "",
    /** 商户名称 */
    val name: String? = "",
)
