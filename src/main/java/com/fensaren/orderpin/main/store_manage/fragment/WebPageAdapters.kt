package com.fensaren.orderpin.main.store_manage.fragment

import android.app.Activity
import app.common.util.CashboxBroadcaster
import app.shift.ShopSettingsStore
import com.fensaren.module_home.cash_box.CashBoxViewModel
import com.fensaren.module_home.change_schedule.view_model.ShiftViewModel
import com.fensaren.orderpin.main.view_model.V2WorkBenchViewModel

/*
 * Names the web page bridge (WebPageFragment) calls on other screens' view models, forwarded to
 * the members that do the work.
 */

/** Shows the workbench panel. */
internal fun V2WorkBenchViewModel.openWorkBench() = showWorkBench()

/** Opens the cash drawer: the cash-box broadcast first, then the receipt printers' drawers. */
internal fun CashBoxViewModel.openCashBox(activity: Activity) {
    CashboxBroadcaster.sendCashboxBroadcast(activity)
    openCashBox()
}

/** Whether the cash drawer part of a shift report is left out: when the shop hides sensitive figures. */
internal fun ShiftViewModel.isCashDrawerHidden(): Boolean = ShopSettingsStore.isHideSensitiveInfo
