package com.fensaren.module_checkout.ghl_pay.scan

import com.alibaba.android.arouter.facade.template.ISyringe

/** ARouter's injector of the common scan page's @Autowired extras (what its processor would generate). */
class `ScanActivity$$ARouter$$Autowired` : ISyringe {
    override fun inject(`object`: Any?) {
        val target = `object` as ScanActivity
        val extras = target.intent.extras ?: return
        target.scanType = extras.getString("scan_type", target.scanType)
        target.preCheckoutRecordId = extras.getString("pre_checkout_record_id", target.preCheckoutRecordId)
    }
}
