package com.fensaren.module_login

import android.app.Activity
import backend.LoginEndpoints
import backend.ShopRecord
import backend.SubscriptionEndpoints
import backend.UserRecord
import com.fensaren.orderpin.AppStart

/** A paid shop with PIN login in the backend stand-in, and the PIN lock screen as a person sees and uses it. */
object PinKit {

    /** Adds the shop [shopId] with PIN login (a month left) and its [owner]; returns the owner as the stand-in keeps it. */
    fun pinShop(shopId: String, name: String, supplierId: String, owner: UserRecord): UserRecord {
        val server = AppStart.backend
        LoginEndpoints.addShop(server, ShopRecord(shopId, name, supplierId, pinLoginSupport = true))
        val now = System.currentTimeMillis()
        SubscriptionEndpoints.setShopVersion(server, shopId, "pro", "active", now - 86_400_000L, now + 30 * 86_400_000L)
        return LoginEndpoints.addUser(server, owner)
    }

    fun locked(main: Activity) = main.getString(R.string.login_with_pin_help) in AppStart.screenText(main)

    /** The lock screen's PIN pad keys (the screen's view-model call each key makes). */
    fun enterPin(main: Activity, pin: String) {
        val model = androidx.lifecycle.ViewModelProvider(main as androidx.activity.ComponentActivity)[LoginViewModel::class.java]
        pin.forEachIndexed { i, digit -> model.pinDigitEntered(digit.toString(), i == pin.length - 1) }
    }
}
