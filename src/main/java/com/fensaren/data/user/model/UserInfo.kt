package com.fensaren.data.user.model

/**
 * What a login answers and what is kept under the cache key "user": the session token, the
 * signed-in user, and whether the user's shop allows PIN login.
 */
data class UserInfo(
    // 登录令牌
    var token: String = "",
    // 用户
    val user: User,
    // 店铺是否支持PIN码登录
    val shop_support_pin_code_login: Boolean? = null,
)
