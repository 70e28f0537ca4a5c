/*
 * Copies the online pay page's intent extras into its fields when ARouter injects it; a missing
 * key keeps the field's current value, and an intent with no extras leaves every field unchanged.
 */
package com.fensaren.module_checkout.online_pay

import com.alibaba.android.arouter.facade.template.ISyringe

/** ARouter's injector of OnlinePayActivity's @Autowired extras (what its processor would generate). */
class `OnlinePayActivity$$ARouter$$Autowired` : ISyringe {
    override fun inject(`object`: Any?) {
        // The cast throws ClassCastException if the object is not an OnlinePayActivity.
        val target = `object` as OnlinePayActivity
        val extras = target.intent.extras ?: return
        // The extra must be stored as a Long; an extra of another type yields the current value.
        target.payablePrice = extras.getLong("payablePrice", target.payablePrice)
        target.payType = extras.getString("payType", target.payType)
        target.orderId = extras.getString("orderId", target.orderId)
        target.preCheckoutRecordId = extras.getString("preCheckoutRecordId", target.preCheckoutRecordId)
        target.checkoutRecordId = extras.getString("checkoutRecordId", target.checkoutRecordId)
    }
}
