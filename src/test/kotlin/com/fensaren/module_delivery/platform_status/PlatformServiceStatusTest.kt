/*
 * Checks that, while the backend reports GrabFood's service as closed and abnormal for this shop,
 * pressing pause on the GrabFood store starts the platform service status page and leaves the
 * store open at GrabFood. The test signs a GrabFood merchant in, then writes the delivery setting
 * and the service status before giving the main screen focus, so the set-up run by that focus
 * reads the outage. It waits until VeltaLiaUserUtil reports the status, presses pause on the
 * stores' status page, then picks the status page's intent out of the started intents and starts
 * it.
 */
package com.fensaren.module_delivery.platform_status

import android.content.Intent
import app.delivery.navigation.DeliveryNavigator
import app.veltalia.VeltaLiaUserUtil
import backend.DeliveryEndpoints
import com.fensaren.module_delivery.DeliveryTestKit
import com.fensaren.module_delivery.R
import com.fensaren.orderpin.AppStart
import com.fensaren.orderpin.AppStartRunner
import com.google.gson.JsonParser
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/**
 * While the backend reports GrabFood's service as abnormal, an operation on the GrabFood store
 * (pausing it on the stores' status page) opens the platform service status page instead.
 */
@RunWith(AppStartRunner::class)
@Config(qualifiers = AppStart.SCREEN)
class PlatformServiceStatusTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun startBackend() {
            AppStart.backend
        }
    }

    @Test
    fun pausingTheGrabStoreDuringAnOutageShowsTheServiceStatus() {
        AppStart.rebind()
        val main = AppStart.signIn()
        val merchant = DeliveryTestKit.platforms.addGrabMerchant("noodle-grab", "noodle-secret", "GM-901", "Noodle Grab")
        DeliveryTestKit.grabSignIn(merchant)
        // The abnormal setting is written after the Grab sign-in and before the focus change
        // below, so the status read at focus sees it.
        DeliveryEndpoints.setDeliverySetting(AppStart.backend, AppStart.shop.shopId, JsonParser.parseString(
            """{"service_status":"activated","support_platform":[{"platform":"veltalia","platform_name":"GrabFood",
               "status":"activated","is_platform_abnormal":true,"is_version_support":true}]}"""
        ).asJsonObject)
        DeliveryEndpoints.setServiceStatus(AppStart.backend, "veltalia", "close")
        main.onWindowFocusChanged(true) // the main screen's set-up reads the platforms' status, the home screen keeps it
        // runBlocking lets the suspending status call run inside the plain waitUntil lambda; the
        // wait ends only when it returns true.
        assertTrue(AppStart.waitUntil { runBlocking { VeltaLiaUserUtil.getPlatformServiceStatus() } })

        val page = DeliveryTestKit.open { DeliveryNavigator.navigateToStoresStatus() }
        DeliveryTestKit.waitForText(page, page.getString(R.string.store_status_normal))
        DeliveryTestKit.press(page, page.getString(R.string.delivery_store_pause))
        var next: Intent? = null
        assertTrue("the service status page did not open", AppStart.waitUntil {
            // generateSequence keeps calling nextStarted until it yields null, and firstOrNull
            // stops at the first intent whose class ends in PlatformServiceStatusActivity; other
            // intents drained on the way are dropped, and the match is kept in next.
            generateSequence { AppStart.nextStarted() }.firstOrNull { it.component?.className?.endsWith("PlatformServiceStatusActivity") == true }
                ?.also { next = it } != null
        })
        // The captured intent becomes a running activity here, so its text can be checked.
        val status = AppStart.start(next!!)
        DeliveryTestKit.waitForText(status, status.getString(R.string.system_is_upgrading))
        // The merchant's state is still NORMAL, so the pause never reached GrabFood.
        assertEquals("NORMAL", merchant.state)
    }
}
