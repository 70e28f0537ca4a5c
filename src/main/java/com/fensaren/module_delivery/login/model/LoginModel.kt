/*
 * Top-level login response with the nested data and an error string, each possibly null.
 */
package com.fensaren.module_delivery.login.model

import com.google.gson.annotations.SerializedName

data class LoginModel(
    @SerializedName("data") val data: LoginDataModel?,
    @SerializedName("error") val error: String?
)
