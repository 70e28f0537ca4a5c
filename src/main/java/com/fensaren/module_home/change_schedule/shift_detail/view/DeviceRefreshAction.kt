/*
 * Click action that opens the automatic batch settlement screen through `RouterHome.instance`.
 */
package com.fensaren.module_home.change_schedule.shift_detail.view

import app.router.home.RouterHome

object DeviceRefreshAction : () -> Unit {
    override fun invoke() {
        RouterHome.instance.openAutoBatchSettlement()
    }
}
