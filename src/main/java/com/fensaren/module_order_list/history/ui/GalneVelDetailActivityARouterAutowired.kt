/*
 * Copies launch arguments from the activity's intent onto its fields: the order id from the string
 * extras and the customer from a serializable extra.
 */
package com.fensaren.module_order_list.history.ui

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter
import com.fensaren.data.crm.model.CustomerModel

class `GalneVelDetailActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null

    override fun inject(target: Any) {
        serializationService = ARouter.getInstance()
            .navigation(SerializationService::class.java)
        // Throws ClassCastException if handed any other target type.
        target as GalneVelDetailActivity
        val extras = target.intent.extras
        // With no extras bundle at all, orderId keeps its current value.
        if (null != extras) {
            target.orderId =
                extras.getString("order_id", target.orderId)
        }
        // Runs even without extras; a missing extra yields null, while a value of another type
        // fails the cast.
        target.customer = target.intent.getSerializableExtra(
            "customer"
        ) as CustomerModel?
    }
}
