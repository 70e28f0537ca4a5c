package com.fensaren.data.order.model.detail_v2

/**
 * A copy of the dish line the checkout can change without touching the order's line (the
 * checkout splits and regroups dish lines for bills and special discounts).
 */
fun DishesItem.deepCopy(): DishesItem = copy(
    fare = fare?.copy(),
    share_quantity = share_quantity?.copy(),
)
