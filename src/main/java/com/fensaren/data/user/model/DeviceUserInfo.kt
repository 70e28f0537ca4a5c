/*
 * Gson model of a device login result: a token and user_id, both defaulting to empty.
 */
package com.fensaren.data.user.model

import com.google.gson.annotations.SerializedName

data class DeviceUserInfo(val token:String = "",
    @SerializedName("user_id") val userId: String = ""
)
