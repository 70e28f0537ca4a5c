/*
 * Gson model of a signed-in user with shop, role, permissions and country fields. JSON keys come
 * from SerializedName where present, otherwise from the property names.
 */
package com.fensaren.data.user.model

import com.google.gson.annotations.SerializedName

/**
 * userId, shopName, shopId, permissions, shop_source, country and country_name are var, so they
 * can change after parsing.
 */
data class User(
        // 用户ID
        @SerializedName("user_id")
        var userId: String,
        // 用户名
        val username: String?=null,
        // 供应商ID
        @SerializedName("supplier_id")
        val supplierId: String,
        // 店铺名称
        @SerializedName("shop_name")
        var shopName: String,
        // 店铺ID
        @SerializedName("shop_id")
        var shopId: String,
        // 角色
        val role: String,
        // 昵称
        val nickname: String,
        // 权限
        var permissions: List<String>?=null,

        var shop_source: String?="",
    // 国家
        var country: String?="",
        // 国家名称
        var country_name: String?="",
        // PIN码
        val pin_code: String? = null,
)
