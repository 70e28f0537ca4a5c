/*
 * Copies the intent extras "shopList", "isLogin" and "platform" into the matching fields of the
 * DeliveryLoginActivity passed to inject. When the boolean or string extra is absent, the field
 * keeps its current value.
 */
package com.fensaren.module_delivery.login

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.fensaren.data.delivery.orderpin.model.SupportPlatform
import com.alibaba.android.arouter.launcher.ARouter

class `DeliveryLoginActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null
    override fun inject(`object`: Any) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val target = `object` as DeliveryLoginActivity
        target.shopList = target.intent.getSerializableExtra("shopList") as java.util.ArrayList<SupportPlatform>
        target.isLogin = target.intent.getBooleanExtra("isLogin", target.isLogin)
        // Platform falls back to the field's current value both when the intent has no extras
        // bundle and when the bundle lacks the key.
        target.platform = if (null != target.intent.extras) target.intent.extras?.getString("platform", target.platform) ?: target.platform else target.platform
    }
}
