package com.fensaren.data.shop.model

/** The shop's delivery setting stands in the delivery package. */
typealias DeliverySettingModel = com.fensaren.data.delivery.orderpin.model.DeliverySettingModel
