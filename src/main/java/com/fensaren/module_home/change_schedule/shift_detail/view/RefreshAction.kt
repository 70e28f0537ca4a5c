/*
 * Stateless callable that asks the home router to open the settlement history list.
 */
package com.fensaren.module_home.change_schedule.shift_detail.view

import app.router.home.RouterHome

// RefreshAction: 打开结算历史列表页面的动作
object RefreshAction : () -> Unit {

    override fun invoke() { RouterHome.instance.openSettlementHistoryList() }

}
