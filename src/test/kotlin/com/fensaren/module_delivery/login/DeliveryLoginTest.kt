package com.fensaren.module_delivery.login

import android.app.Activity
import app.veltalia.VeltaLiaUserUtil
import backend.DeliveryEndpoints
import com.fensaren.module_delivery.DeliveryTestKit
import com.fensaren.module_delivery.R
import com.fensaren.orderpin.AppStart
import com.fensaren.orderpin.AppStartRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import veltalia.VeltaLiaAccountState

/**
 * With no platform logged in, the home shows the tip to log in a delivery platform; its Login opens the
 * delivery login page (/module_delivery/delivery_login), the cashier picks GrabFood, types the merchant's
 * account and taps Login: the shop's backend learns the merchant and the account counts as logged in.
 * A wrong password leaves it logged out.
 */
@RunWith(AppStartRunner::class)
@Config(qualifiers = AppStart.SCREEN)
class DeliveryLoginTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun startBackend() {
            AppStart.backend
            DeliveryTestKit.platforms.addGrabMerchant("noodle-grab", "grab-secret", "GM-501", "Noodle Bar Grab")
        }
    }

    private fun loginWith(password: String): Activity {
        AppStart.rebind()
        VeltaLiaUserUtil.cacheUserToken("") // no platform logged in on this device
        VeltaLiaAccountState.reset()
        val main = AppStart.signIn()
        DeliveryTestKit.waitForText(main, main.getString(R.string.pls_log_in_your_delivery_platform))
        val page = DeliveryTestKit.open { DeliveryTestKit.press(main, main.getString(R.string.login)) }
        DeliveryTestKit.waitForText(page, "GrabFood")
        DeliveryTestKit.press(page, "GrabFood")
        DeliveryTestKit.waitUntil(page, 1) { false }
        AppStart.type(page, "noodle-grab", password)
        DeliveryTestKit.press(page, page.getString(R.string.login))
        return page
    }

    @Test
    fun grabLoginRegistersTheMerchantWithTheShop() {
        loginWith("grab-secret")
        assertTrue(AppStart.waitUntil { VeltaLiaAccountState.isLoggedIn() })
        val merchant = DeliveryEndpoints.state(AppStart.backend).merchants.values.flatten().single { it.platform == "veltalia" }
        assertEquals("GM-501" to "Noodle Bar Grab", merchant.merchantId to merchant.merchantName)
    }

    @Test
    fun wrongPasswordKeepsTheAccountLoggedOut() {
        val page = loginWith("guess")
        DeliveryTestKit.waitForText(page, page.getString(R.string.account_is_incorrect))
        assertTrue(!VeltaLiaAccountState.isLoggedIn())
    }
}
