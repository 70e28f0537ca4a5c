/*
 * Drives the stores' status page through a pause and a reopen of a logged-in GrabFood store,
 * checking each step on the GrabFood merchant's own record as well as on screen. The first page is
 * finished after the pause and a new one opened, so the paused label comes from a fresh load.
 */
package com.fensaren.module_delivery.stores_status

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

/**
 * On the stores' status page (/module_delivery/delivery_stores_status) the logged-in GrabFood
 * store shows as open; the cashier pauses it, and reopens it, at GrabFood.
 */
@RunWith(AppStartRunner::class)
@Config(qualifiers = AppStart.SCREEN)
class StoresStatusTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun startBackend() {
            AppStart.backend
        }
    }

    @Test
    fun pauseAndReopenTheGrabStore() {
        AppStart.rebind()
        AppStart.signIn()
        val merchant = DeliveryTestKit.platforms.addGrabMerchant("tea-grab", "tea-secret", "GM-601", "Tea House Grab")
        DeliveryTestKit.grabSignIn(merchant)
        val page = DeliveryTestKit.open { DeliveryNavigator.navigateToStoresStatus() }
        DeliveryTestKit.waitForText(page, page.getString(R.string.store_status_normal))
        assertTrue(AppStart.screenText(page).contains("Tea House Grab"))

        DeliveryTestKit.press(page, page.getString(R.string.delivery_store_pause))
        // The pause counts only once GrabFood's merchant record turns TEMPPAUSED, and the next
        // assertion also needs a non-blank pause end sent with it.
        assertTrue(AppStart.waitUntil { merchant.state == "TEMPPAUSED" })
        assertTrue("no pause end sent", !merchant.pauseEnd.isNullOrBlank())

        // A new page must show the paused status from its own load, not from what the first page
        // set after the press.
        page.finish()
        val again = DeliveryTestKit.open { DeliveryNavigator.navigateToStoresStatus() }
        DeliveryTestKit.waitForText(again, again.getString(R.string.store_status_paused))
        DeliveryTestKit.press(again, again.getString(R.string.delivery_store_reopen))
        assertTrue(AppStart.waitUntil { merchant.state == "NORMAL" })
        // Reopening clears the pause end, so both state and pauseEnd are back to an open store's
        // values.
        assertEquals(null, merchant.pauseEnd)
    }
}
