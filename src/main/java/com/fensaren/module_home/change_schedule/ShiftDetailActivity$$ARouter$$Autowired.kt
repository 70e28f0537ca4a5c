package com.fensaren.module_home.change_schedule

import com.alibaba.android.arouter.facade.template.ISyringe

/** The route extras of /module_home/shift_detail, as ARouter's compiler writes them for @Autowired. */
class `ShiftDetailActivity$$ARouter$$Autowired` : ISyringe {
    override fun inject(target: Any) {
        val substitute = target as ShiftDetailActivity
        substitute.autoBatchSettlementError =
            substitute.intent.getBooleanExtra("isAutoBatchSettlementError", substitute.autoBatchSettlementError)
    }
}
