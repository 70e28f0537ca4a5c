package com.fensaren.data.shop.model

/** Failed PIN logins in a row on this device; a successful login clears it. */
data class PinLoginErrorTimesModel(
    var errorTimes: Int = 0,
)
