/*
 * Opens the settlement history list through the router's shared instance when this callback runs.
 */
package com.fensaren.module_home.change_schedule.shift_detail.view

import app.router.home.RouterHome

internal object HelperCallAction : Function0<Unit> {
    override fun invoke() {
        RouterHome.instance.openSettlementHistoryList()
    }
}
