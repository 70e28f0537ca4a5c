/*
 * Stateless callable that asks the home router to open the automatic batch settlement page.
 */
package com.fensaren.module_home.change_schedule.shift_detail.view

import app.router.home.RouterHome

// ReloadAction: 打开自动批量结算页面的动作
object ReloadAction : () -> Unit {

    override fun invoke() { RouterHome.instance.openAutoBatchSettlement() }

}
