package com.fensaren.data.checkout.exception

import com.fensaren.data.order.model.detail_v2.DishesItem

/** The backend rejected a split checkout because some dishes changed; carries the dishes at fault. */
class CheckoutSplitResponseDishesErrorException(
    val errorDishesItems: List<DishesItem>? = null
) : Exception()
