package com.fensaren.data.shop.model

/** How long meals of a delivery type take to prepare: the choices, and whether it is on. */
data class MealPrepareSetting(
    val prepare_time_list: List<Int>? = null,
    val is_open: Boolean? = null,
)
