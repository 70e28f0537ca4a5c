package com.fensaren.module_order.common_order.view

import com.fensaren.data.shop.model.DeliveryPlatformModel
import com.fensaren.module_order.common_order.CommonOrderViewModel

/** The platforms the new order may be taken for (getDeliveryPlatforms). */
val CommonOrderViewModel.deliveryPlatforms: List<DeliveryPlatformModel> get() = getDeliveryPlatforms()
