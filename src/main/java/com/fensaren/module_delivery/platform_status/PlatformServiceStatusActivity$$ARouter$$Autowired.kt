package com.fensaren.module_delivery.platform_status

import com.alibaba.android.arouter.facade.template.ISyringe

/**
 * Fills the activity's @Autowired fields from its intent extras (as ARouter's processor would).
 */
class `PlatformServiceStatusActivity$$ARouter$$Autowired` : ISyringe {
  override fun inject(target: Any?) {
    val substitute = target as PlatformServiceStatusActivity
    substitute.platform = substitute.intent.extras?.getString("platform", substitute.platform) ?: substitute.platform
  }
}
