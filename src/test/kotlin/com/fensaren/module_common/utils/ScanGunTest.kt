/*
 * Sends key events as a keyboard-wedge scanner would, one down and up pair per character followed
 * by Enter, and checks how a page acts on the code. On the new order page a dish code must put
 * that one dish in the cart and a customer code must bind the customer to the order; on the gift
 * card balance page a card number must be looked up and its detail loaded. Each test rebinds the
 * app state, seeds the backend and signs in before scanning.
 */
package com.fensaren.module_common.utils

import android.view.KeyCharacterMap
import android.view.KeyEvent
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import backend.CustomerRec
import com.fensaren.module_home.new_ui.HomeFragment
import com.fensaren.module_home.new_ui.Screen
import com.fensaren.module_order.common_order.CommonOrderFragment
import com.fensaren.module_order.common_order.CommonOrderViewModel
import com.fensaren.module_order.common_order.OrderingSetup
import backend.CrmEndpoints
import com.fensaren.data.table.model.GiftCardRequestModel
import com.fensaren.module_crm.gift_card.GiftCardActivity
import com.fensaren.module_crm.gift_card.contract.GiftCardResultContract
import com.fensaren.orderpin.AppStart
import com.fensaren.orderpin.AppStartRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** A keyboard-wedge scan gun types a code and Enter; the gift card page and the new order page act on it. */
@RunWith(AppStartRunner::class)
@Config(qualifiers = AppStart.SCREEN)
class ScanGunTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun backend() {
            // Only reads AppStart.backend, so whatever that read initialises happens once, before
            // the first test.
            AppStart.backend
        }
    }

    /** The scanner types [code] and Enter on [activity], one key press per character. */
    private fun scan(activity: android.app.Activity, code: String) {
        // The virtual keyboard map turns the text into key events; keeping only ACTION_DOWN gives
        // one key code per key press.
        val keys = KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(code.toCharArray()).filter { it.action == KeyEvent.ACTION_DOWN }
        (keys.map { it.keyCode } + KeyEvent.KEYCODE_ENTER).forEach { code ->
            activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, code))
            // Each code goes out as a down then an up event, as a physical key would.
            activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, code))
        }
    }

    /** On the home's new order page a dish's code puts the dish in the cart, a member's code puts the member on the order. */
    @Test
    fun scannedCodesOnTheNewOrderPage() {
        AppStart.rebind()
        OrderingSetup.seed()
        CrmEndpoints.state(AppStart.backend).customers["c-77"] = CustomerRec("c-77", AppStart.shop.shopId, null, "Ivo Reis", null, null, null, null, null, null, emptyList(), null)
        val main = AppStart.signIn()
        assertTrue(Screen.shows(main, "New order"))
        AppStart.clickText(main, "New order")
        // The new order page is a child fragment of the single HomeFragment.
        val page = (main as FragmentActivity).supportFragmentManager.fragments.filterIsInstance<HomeFragment>().single().childFragmentManager.fragments
        // Waits until the order page is the only child and the seeded dish is on screen.
        assertTrue(AppStart.waitUntil { page.singleOrNull() is CommonOrderFragment && AppStart.screenText(main).contains("Beef Noodles") })
        val vm = ViewModelProvider(page.single())[CommonOrderViewModel::class.java]
        scan(main, "101")
        // One scanned dish code must leave exactly one cart item, the Beef Noodles dish.
        assertTrue("dish not added", AppStart.waitUntil { vm.cartItems.singleOrNull()?.dishModel?.name == "Beef Noodles" })
        scan(main, "c-77,uc")
        // The scanned code starts with the seeded customer's id, and the order's customer must
        // become that id.
        assertTrue("member not bound", AppStart.waitUntil { vm.orderPrintQueue.customer.value.user_id == "c-77" })
    }

    @Test
    fun scannedCardNumberIsLookedUp() {
        AppStart.rebind()
        // An activated card with a balance gives the balance lookup a card to find.
        CrmEndpoints.addGiftCard(AppStart.backend, AppStart.shop.supplierId, "8800004321", status = "activated", balance = 2500)
        val main = AppStart.signIn()
        // The contract's intent opens the gift card page in its check balance mode.
        val intent = GiftCardResultContract().createIntent(main, GiftCardRequestModel("GiftCardTypeCheckBalance"))
        val page = AppStart.start(intent) as GiftCardActivity
        // Scanning starts only after the page's load state is Completed.
        assertTrue(AppStart.waitUntil { page.viewModel.getLoadState().value == com.fensaren.module_common.model.LoadState.Completed })
        // the scanner: one key press per character, then Enter
        "8800004321".forEach { c ->
            val code = KeyEvent.KEYCODE_0 + (c - '0')
            // The code comes from KEYCODE_0 + (c - '0'), which relies on KEYCODE_0 to KEYCODE_9
            // being consecutive, so '8' gives KEYCODE_8.
            page.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, code))
            page.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, code))
        }
        // Enter ends the scanned code.
        page.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
        page.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER))
        assertTrue("not looked up; the page shows ${AppStart.screenText(page)}",
            AppStart.waitUntil { page.viewModel.getPageState().value == "ViewPageCheckBalance" })
        // The loaded card detail must carry the scanned number.
        assertEquals("8800004321", page.viewModel.getCardDetail()?.card_number)
    }
}
