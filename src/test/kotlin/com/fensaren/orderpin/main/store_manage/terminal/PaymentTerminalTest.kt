package com.fensaren.orderpin.main.store_manage.terminal

import backend.PaxTerminalStandIn
import androidx.fragment.app.FragmentActivity
import backend.StoreSettingsEndpoints
import com.fensaren.orderpin.AppStart
import com.fensaren.orderpin.AppStartRunner
import com.fensaren.orderpin.main.hardware.openHardwarePage
import com.fensaren.orderpin.main.activity.AddPaymentTerminalActivity
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** This device's PAX terminal is paired with the shop (Hardware page -> payment terminal page -> add page) and deleted again. */
@RunWith(AppStartRunner::class)
@Config(qualifiers = AppStart.SCREEN)
class PaymentTerminalTest {

    /**
     * Reads AppStart.backend once before any test in the class runs; the tests then reach it
     * through StoreSettingsEndpoints.
     */
    companion object {
        @JvmStatic
        @BeforeClass
        fun backend() {
            AppStart.backend
        }
    }

    /**
     * Fails with the current screen text if the button never shows. After the click, it takes
     * started intents from nextStarted until one names AddPaymentTerminalActivity and starts that
     * one, dropping any others on the way. If nextStarted returns null before a match, the
     * sequence ends and first throws NoSuchElementException.
     */
    private fun openAddPage(main: FragmentActivity, button: String): AddPaymentTerminalActivity {
        assertTrue("no \"$button\"; the page shows ${AppStart.screenText(main)}", AppStart.waitUntil { button in AppStart.screenText(main) })
        AppStart.clickText(main, button)
        val intent = generateSequence { AppStart.nextStarted() }.first { it.component?.className == AddPaymentTerminalActivity::class.java.name }
        return AppStart.start(intent) as AddPaymentTerminalActivity
    }

    @Test
    fun pairingAndDeletingTheTerminal() {
        AppStart.rebind()
        val shopId = AppStart.shop.shopId
        // The payment setting is written before sign-in and holds a single channel, payments_hub,
        // with is_open true.
        StoreSettingsEndpoints.setDocument(AppStart.backend, StoreSettingsEndpoints.PAYMENT_SETTING, shopId,
            JsonParser.parseString("""{"pay_channel_list":[{"id":"7","name":"Card","enum":"payments_hub","is_open":true}]}""").asJsonObject)
        PaxTerminalStandIn("SN-5501", "A35").use { pax ->
            val main = AppStart.signIn() as FragmentActivity
            openHardwarePage(main, "Payment terminal basic info")

            val add = openAddPage(main, "Payment terminal add")
            // Typing waits until the view model's brand list has loaded.
            assertTrue(AppStart.waitUntil { add.viewModel.brandList.isNotEmpty() })
            AppStart.type(add, "Front desk", "127", "0", "0", "1")
            add.viewModel.port.value = pax.port.toString()
            AppStart.clickText(add, "Save")
            assertTrue("not saved; the page shows ${AppStart.screenText(add)}", AppStart.waitUntil { add.isFinishing })
            // single() fails unless the backend holds exactly one terminal for the shop.
            val paired = StoreSettingsEndpoints.terminals(AppStart.backend, shopId).single()
            assertEquals(listOf("SN-5501", "Front desk", "127.0.0.1"), listOf("sn", "name", "ip").map { paired.document.get(it).asString })
            // Saving sends the terminal exactly one command, INIT.
            assertEquals(listOf("INIT"), pax.commands)
            assertTrue(AppStart.waitUntil { "Front desk" in AppStart.screenText(main) })

            // The edit button opens the same activity class as the add button.
            val edit = openAddPage(main, "Payment terminal settings edit")
            assertTrue(AppStart.waitUntil { "Delete" in AppStart.screenText(edit) })
            AppStart.clickText(edit, "Delete")
            AppStart.clickText(edit, "Confirm")
            assertTrue(AppStart.waitUntil { edit.isFinishing })
            // After the confirmed delete the backend lists no terminals, and the main screen shows
            // its no-terminal text.
            assertTrue(StoreSettingsEndpoints.terminals(AppStart.backend, shopId).isEmpty())
            assertTrue(AppStart.waitUntil { "Payment terminal no terminal" in AppStart.screenText(main) })
        }
    }

    /** Digits typed on into the last address field stop at three (ten of them used to overflow the joined address and crash the page). */
    @Test
    fun aLongLastOctetIsCutToThreeDigits() {
        AppStart.rebind()
        StoreSettingsEndpoints.setDocument(AppStart.backend, StoreSettingsEndpoints.PAYMENT_SETTING, AppStart.shop.shopId,
            JsonParser.parseString("""{"pay_channel_list":[{"id":"7","name":"Card","enum":"payments_hub","is_open":true}]}""").asJsonObject)
        val main = AppStart.signIn() as FragmentActivity
        openHardwarePage(main, "Payment terminal basic info")
        val add = openAddPage(main, "Payment terminal add")
        assertTrue(AppStart.waitUntil { add.viewModel.brandList.isNotEmpty() })
        // The last part gets ten digits; the screen must show only the first three, so 9876543210
        // becomes [987].
        AppStart.type(add, "Front desk", "127", "0", "0", "9876543210")
        assertTrue(AppStart.screenText(add).toString(), "[987]" in AppStart.screenText(add))
    }
}
