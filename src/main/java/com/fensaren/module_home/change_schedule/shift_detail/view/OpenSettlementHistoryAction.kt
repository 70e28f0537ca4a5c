package com.fensaren.module_home.change_schedule.shift_detail.view

import app.router.home.RouterHome

/** Navigates to the settlement history list page. */
internal object OpenSettlementHistoryAction : () -> Unit {
    override fun invoke() {
        // This holds no state, so one shared object serves every caller through the RouterHome
        // singleton.
        RouterHome.instance.openSettlementHistoryList()
    }
}
