package com.fensaren.module_common.utils

import android.view.KeyEvent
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

/** J71: a keyboard-wedge scan gun types a gift card's number and Enter; the gift card page looks the card up. */
@RunWith(AppStartRunner::class)
@Config(qualifiers = AppStart.SCREEN)
class ScanGunTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun backend() {
            AppStart.backend
        }
    }

    @Test
    fun scannedCardNumberIsLookedUp() {
        AppStart.rebind()
        CrmEndpoints.addGiftCard(AppStart.backend, AppStart.shop.supplierId, "8800004321", status = "activated", balance = 2500)
        val main = AppStart.signIn()
        val intent = GiftCardResultContract().createIntent(main, GiftCardRequestModel("GiftCardTypeCheckBalance"))
        val page = AppStart.start(intent) as GiftCardActivity
        assertTrue(AppStart.waitUntil { page.viewModel.getLoadState().value == com.fensaren.module_common.model.LoadState.Completed })
        // the scanner: one key press per character, then Enter
        "8800004321".forEach { c ->
            val code = KeyEvent.KEYCODE_0 + (c - '0')
            page.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, code))
            page.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, code))
        }
        page.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
        page.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER))
        assertTrue("not looked up; the page shows ${AppStart.screenText(page)}",
            AppStart.waitUntil { page.viewModel.getPageState().value == "ViewPageCheckBalance" })
        assertEquals("8800004321", page.viewModel.getCardDetail()?.card_number)
    }
}
