package com.fensaren.data.shop.model

/** The permission codes the signed-in user has in a shop (GET o2oms/user/v2/permission/query). */
data class UserPermission(
    val permissions: List<String>? = null,
)
