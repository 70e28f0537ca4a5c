/*
 * Gives GoFoodRepository a pass-through that posts order details to pushOrderDetail unchanged.
 */
package com.fensaren.data.delivery.go_food

import com.fensaren.project_common.model.BaseModel

suspend fun GoFoodRepository.orderDetailPush(param: Map<String, Any>):BaseModel<Any> {
    return getGoFoodApi().pushOrderDetail(param)
}
