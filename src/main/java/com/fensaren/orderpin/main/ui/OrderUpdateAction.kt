/*
 * Works as a plain function value; runOnUiThread runs the update at once on the UI thread and
 * posts it otherwise.
 */
package com.fensaren.orderpin.main.ui

import app.common.util.CallerIdData

// 来电信息回调类：在主线程更新来电号码
class OrderUpdateAction(private val activity: MainActivity) : Function1<CallerIdData, Unit> {
    override fun invoke(data: CallerIdData) {
        activity.runOnUiThread {
            activity.callerIdViewModel.updateCallerId(data.phoneNumber)
        }
    }
}
