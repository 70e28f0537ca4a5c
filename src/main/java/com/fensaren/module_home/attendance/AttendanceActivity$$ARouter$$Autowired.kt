package com.fensaren.module_home.attendance

import com.alibaba.android.arouter.facade.template.ISyringe

/** The route extras of /module_home/path_attendance, as ARouter's compiler writes them for @Autowired. */
class `AttendanceActivity$$ARouter$$Autowired` : ISyringe {
    override fun inject(target: Any) {
        val substitute = target as AttendanceActivity
        substitute.userId = substitute.intent.extras?.getString("userId") ?: substitute.userId
    }
}
