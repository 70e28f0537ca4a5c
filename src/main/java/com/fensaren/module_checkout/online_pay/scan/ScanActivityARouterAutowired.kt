package com.fensaren.module_checkout.online_pay.scan

import com.alibaba.android.arouter.facade.template.ISyringe

/** ARouter's injector of the online pay scan page's @Autowired extras (what its processor would generate). */
class `ScanActivity$$ARouter$$Autowired` : ISyringe {
    override fun inject(`object`: Any?) {
        val target = `object` as ScanActivity
        val extras = target.intent.extras ?: return
        target.channelName = extras.getString("channel_name", target.channelName)
        target.payablePrice = extras.getLong("payable_price", target.payablePrice)
        target.channelLogo = extras.getString("channel_logo", target.channelLogo)
    }
}
