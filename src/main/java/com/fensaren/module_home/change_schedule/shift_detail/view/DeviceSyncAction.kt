/*
 * Click action that opens the settlement history list through `RouterHome.instance`.
 */
package com.fensaren.module_home.change_schedule.shift_detail.view

import app.router.home.RouterHome

object DeviceSyncAction : () -> Unit {
    override fun invoke() {
        RouterHome.instance.openSettlementHistoryList()
    }
}
