/*
 * Copies the routed extras of BillActivity's launching intent into its Autowired fields. A missing
 * boolean or orderId keeps the field's current value, while customerModel becomes null when
 * absent.
 */
package com.fensaren.module_checkout

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter
import com.fensaren.data.crm.model.CustomerModel

class `BillActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null

    override fun inject(`object`: Any?) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        // Throws ClassCastException if the target is not a BillActivity.
        val target = `object` as BillActivity
        // Null extras or a missing key leave orderId unchanged.
        target.orderId = (target.intent.extras?.getString("orderId", target.orderId) ?: target.orderId)
        target.seatOrder = target.intent.getBooleanExtra("isSeatOrder", target.seatOrder)
        target.backAfterCheckout = target.intent.getBooleanExtra("isBackAfterCheckout", target.backAfterCheckout)
        target.customerModel = target.intent.getSerializableExtra("customerModel") as CustomerModel?
    }
}
