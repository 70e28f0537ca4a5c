package com.fensaren.data.delivery.orderpin.repository

import app.delivery.api.OrderPinDeliveryApi
import com.fensaren.data.delivery.orderpin.model.DeliverySettingModel
import com.fensaren.module_common.request.base.BaseModel

// OrderPinDeliveryApi's calls as the setting repository makes them: the request maps leave out
// the entries without a value.

internal suspend fun OrderPinDeliveryApi.queryDeliverySetting(args: Map<String, Any?>): BaseModel<DeliverySettingModel> =
    getDeliverySetting(args.filterValues { it != null }.mapValues { it.value!! }.toMutableMap())

internal suspend fun OrderPinDeliveryApi.updateDeliverySetting(args: Map<String, Any>): BaseModel<Any> =
    updateDeliverySetting(args.toMutableMap())
