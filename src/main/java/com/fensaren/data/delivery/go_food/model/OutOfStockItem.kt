/*
 * Out-of-stock item whose uuid defaults to GoFoodRepository2's current uuid, read when the item is
 * constructed.
 */
package com.fensaren.data.delivery.go_food.model

import com.fensaren.data.delivery.go_food.GoFoodRepository2

data class OutOfStockItem(var id:String = "", var uuid:String = GoFoodRepository2.currentUuid())
