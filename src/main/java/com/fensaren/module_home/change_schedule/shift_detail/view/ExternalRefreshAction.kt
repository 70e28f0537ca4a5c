/*
 * Stateless click handler that opens the settlement history list through RouterHome.
 */
package com.fensaren.module_home.change_schedule.shift_detail.view

import app.router.home.RouterHome

object ExternalRefreshAction : Function0<Unit> {
    override fun invoke() {
        RouterHome.openSettlementHistoryList()
    }
}
