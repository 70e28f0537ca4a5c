package com.fensaren.module_home.change_schedule

import com.alibaba.android.arouter.facade.template.ISyringe

/** The route extras of /module_home/shift_management, as ARouter's compiler writes them for @Autowired. */
class `ShiftManagementActivity$$ARouter$$Autowired` : ISyringe {
    override fun inject(target: Any) {
        val substitute = target as ShiftManagementActivity
        substitute.role = substitute.intent.extras?.getString("role") ?: substitute.role
    }
}
