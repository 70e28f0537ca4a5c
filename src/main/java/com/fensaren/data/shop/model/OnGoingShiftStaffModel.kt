package com.fensaren.data.shop.model

/** The staff whose shift is running in the shop. */
data class OnGoingShiftStaffModel(
    val items: List<OnGoingShiftStaffItemModel>? = null,
)

data class OnGoingShiftStaffItemModel(
    val user_id: String? = null,
    val name: String? = null,
)
