/*
 * Copies the routed "orderId" extra into an OrderPinOnlineOrderDetailActivity passed as target.
 */
package com.fensaren.module_delivery.order_detail

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

/**
 * Fills the activity's @Autowired fields from its intent extras.
 */
class `OrderPinOnlineOrderDetailActivity$$ARouter$$Autowired` : ISyringe {
  private var serializationService: SerializationService? = null
  
  override fun inject(target: Any?) {
    serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
    // Any other target type fails this cast with a ClassCastException.
    val substitute = target as OrderPinOnlineOrderDetailActivity
    // Missing extras, or a missing key, leave the field's current value in place.
    substitute.orderId = substitute.intent.extras?.getString("orderId", substitute.orderId)
      ?: substitute.orderId
  }
  
}
