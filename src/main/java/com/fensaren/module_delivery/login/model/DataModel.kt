/*
 * Gson-mapped login payload holding a JWT token and the user's profile, both nullable.
 */
package com.fensaren.module_delivery.login.model

import com.google.gson.annotations.SerializedName

data class DataModel(
    @SerializedName("jwt") val token: String?,
    @SerializedName("user_profile") val userProfile: UserProfileModel?,
)
