/*
 * Fires an implicit broadcast with the CASHBOX action through the caller's context, carrying no
 * extras.
 */
package app.common.util

import android.content.Context
import android.content.Intent

object CashboxBroadcaster {

    /**
     * 开启钱箱
     */
    fun sendCashboxBroadcast(context: Context) {
        val intent = Intent()
        intent.action = "android.intent.action.CASHBOX"
        context.sendBroadcast(intent)
    }
}
