package com.fensaren.data.shop.model

/** The shop's SMS setting: whether texts to customers are on, and the sender name. */
data class SmsSettingModel(
    val is_open: Boolean? = null,
    val sender_name: String? = null,
)
