/*
 * Copies the move-table route's string extras onto a MoveTableActivity's fields when ARouter
 * injects it.
 */
package com.fensaren.module_table.ui.moveTable

import com.alibaba.android.arouter.facade.template.ISyringe

/** The route extras of /module_table/move_table_page, as ARouter's compiler writes them for @Autowired. */
class `MoveTableActivity$$ARouter$$Autowired` : ISyringe {
    override fun inject(target: Any) {
        val substitute = target as MoveTableActivity
        // With no extras bundle every field keeps its value, and each missing key likewise falls
        // back to that field's current value.
        val extras = substitute.intent.extras ?: return
        substitute.tableId = extras.getString("tableId", substitute.tableId)
        substitute.tableNum = extras.getString("tableNum", substitute.tableNum)
        substitute.tableStatus = extras.getString("tableStatus", substitute.tableStatus)
        substitute.orderId = extras.getString("orderId", substitute.orderId)
        substitute.checkoutMethod = extras.getString("checkoutMethod", substitute.checkoutMethod)
    }
}
