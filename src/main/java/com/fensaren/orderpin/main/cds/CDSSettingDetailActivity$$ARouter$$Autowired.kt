package com.fensaren.orderpin.main.cds

import com.alibaba.android.arouter.facade.template.ISyringe

/**
 * Copies the detail page's route extras onto its @Autowired fields (what ARouter's processor
 * would generate): cds_setting_type (0 add, 1 edit) and cds_setting_model (the CDSModel as JSON).
 * A missing extra keeps the field's current value.
 */
class `CDSSettingDetailActivity$$ARouter$$Autowired` : ISyringe {
    override fun inject(`object`: Any) {
        val target = `object` as CDSSettingDetailActivity
        target.settingType = target.intent.getIntExtra("cds_setting_type", target.settingType)
        target.settingModel = target.intent.extras?.getString("cds_setting_model", target.settingModel) ?: target.settingModel
    }
}
