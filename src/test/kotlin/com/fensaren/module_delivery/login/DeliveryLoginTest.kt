package com.fensaren.module_delivery.login

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider
import backend.DeliveryEndpoints
import app.delivery.navigation.DeliveryNavigator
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
 * J54: on the delivery login page (/module_delivery/delivery_login, platform GrabFood) the cashier
 * logs in with the merchant's account; the shop's backend learns the merchant and the account
 * counts as logged in. A wrong password leaves it logged out.
 * The login is the form button's own call (account.login): under Robolectric a touch on the app's
 * CommonButton reaches the page's background click, which closes the page.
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

    private fun loginWith(password: String): android.app.Activity {
        val page = DeliveryTestKit.open { DeliveryNavigator.navigateToPlatformLogin("veltalia") }
        DeliveryTestKit.waitUntil(page, 1) { false }
        AppStart.type(page, "noodle-grab", password)
        // what the form's login button runs (a touch reaches the page behind it under Robolectric)
        val form = ViewModelProvider(page as ComponentActivity)[DeliveryLoginViewModel::class.java]
        account.login(page, form.phone.value, form.password(), form.verifyCode())
        return page
    }

    @Test
    fun grabLoginRegistersTheMerchantWithTheShop() {
        AppStart.rebind()
        AppStart.signIn()
        loginWith("grab-secret")
        assertTrue(AppStart.waitUntil { VeltaLiaAccountState.isLoggedIn() })
        val merchant = DeliveryEndpoints.state(AppStart.backend).merchants.values.flatten().single { it.platform == "veltalia" }
        assertEquals("GM-501" to "Noodle Bar Grab", merchant.merchantId to merchant.merchantName)
    }

    @Test
    fun wrongPasswordKeepsTheAccountLoggedOut() {
        AppStart.rebind()
        AppStart.signIn()
        VeltaLiaAccountState.reset()
        val page = loginWith("guess")
        DeliveryTestKit.waitForText(page, page.getString(R.string.account_is_incorrect))
        assertTrue(!VeltaLiaAccountState.isLoggedIn())
    }
}
