package com.fensaren.module_delivery.order_detail

import com.alibaba.android.arouter.facade.template.ISyringe

/**
 * Fills the activity's @Autowired fields from its intent extras (as ARouter's processor would).
 */
class `ThirdPartyOrderDetailActivity$$ARouter$$Autowired` : ISyringe {
  override fun inject(target: Any?) {
    val substitute = target as ThirdPartyOrderDetailActivity
    substitute.orderId = substitute.intent.extras?.getString("orderId", substitute.orderId) ?: substitute.orderId
  }
}
