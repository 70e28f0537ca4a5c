package com.fensaren.module_home.change_schedule

import com.alibaba.android.arouter.facade.template.ISyringe

/** The route extras of /module_home/end_shift, as ARouter's compiler writes them for @Autowired. */
class `EndShiftActivity$$ARouter$$Autowired` : ISyringe {
    override fun inject(target: Any) {
        val substitute = target as EndShiftActivity
        val extras = substitute.intent.extras ?: return
        substitute.cashCountConfig = extras.getString("cashCountConfig", substitute.cashCountConfig)
        substitute.shiftInfo = extras.getString("shiftInfo", substitute.shiftInfo)
        substitute.isEnd = extras.getBoolean("isEnd", substitute.isEnd ?: false)
        substitute.role = extras.getString("role") ?: substitute.role
    }
}
