package com.fensaren.module_table.ui.tableList

import com.alibaba.android.arouter.facade.template.ISyringe

/** The route extras of /module_table/table_activity, as ARouter's compiler writes them for @Autowired. */
class `TableActivity$$ARouter$$Autowired` : ISyringe {
    override fun inject(target: Any) {
        val substitute = target as TableActivity
        substitute.orderType = substitute.intent.extras?.getString("orderType", substitute.orderType) ?: substitute.orderType
    }
}
