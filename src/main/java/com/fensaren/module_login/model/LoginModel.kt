/*
 * Login result read by Gson, mapping JSON key user_id onto userId.
 */
package com.fensaren.module_login.model

import com.google.gson.annotations.SerializedName

data class LoginModel(
    @SerializedName("user_id")
    val userId: String?,
    val username: String?
)
