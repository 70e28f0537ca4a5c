package com.fensaren.module_crm.gift_card

import android.app.Activity
import backend.CrmEndpoints
import backend.StoreSettingsEndpoints
import com.fensaren.data.table.model.GiftCardRequestModel
import com.fensaren.module_crm.gift_card.contract.GiftCardResultContract
import com.fensaren.module_order_list.HistoryKit
import com.fensaren.orderpin.AppStart
import com.fensaren.orderpin.AppStartRunner
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * J51: the order page's "Gift card check balance" (GiftCardActivity by GiftCardResultContract): the card number keyed in,
 * its balance shown, then "Gift card reload" with a denomination, which comes back to the order as a reload line.
 */
@RunWith(AppStartRunner::class)
@Config(qualifiers = AppStart.SCREEN)
class GiftCardTest {

    @Test
    fun balanceIsShownAndTheCardReloaded() {
        AppStart.rebind()
        CrmEndpoints.addGiftCard(AppStart.backend, AppStart.shop.supplierId, "13572468", status = "activated", balance = 2500)
        StoreSettingsEndpoints.setDocument(
            AppStart.backend, StoreSettingsEndpoints.COMPANY_SETTING, AppStart.shop.supplierId, JsonParser.parseString(
                """{"gift_card_setting":{"is_open":true,"card_reload_setting":{"is_open":true},
                "denomination_setting":{"denomination_list":[1000,5000],"custom_denomination":{"is_open":true}}}}""",
            ).asJsonObject,
        )
        AppStart.signIn() // the company setting (gift card denominations, reload) is read and kept at sign-in
        val page = AppStart.start(GiftCardResultContract().createIntent(AppStart.app, GiftCardRequestModel("GiftCardTypeCheckBalance", emptyList<String>())))
        HistoryKit.expect(page, "no select page") { HistoryKit.shows(page, "Gift card key in card number") }
        HistoryKit.tap(page, "Gift card key in card number")
        HistoryKit.expect(page, "no keypad") { HistoryKit.shows(page, "8") }
        "13572468".forEach { HistoryKit.tap(page, it.toString()) }
        val vm = (page as GiftCardActivity).viewModel
        assertEquals("13572468", vm.getCardNumberInput())
        vm.checkCardNumber("physical", vm.getCardNumberInput()) // the keypad's done key

        HistoryKit.expect(page, "no balance") { HistoryKit.shows(page, "Gift card balance", "25.00") }
        HistoryKit.tap(page, "Gift card reload")
        HistoryKit.expect(page, "no denominations") { AppStart.screenText(page).any { it.contains("50.00") } }
        AppStart.clickText(page, AppStart.screenText(page).first { it.contains("50.00") })
        HistoryKit.tap(page, "Confirm")
        HistoryKit.expect(page, "not returned") { page.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(page).resultCode)
        val card = GiftCardResultContract().parseResult(shadowOf(page).resultCode, shadowOf(page).resultIntent)!!.giftCardInfoModel!!
        assertEquals(listOf("13572468", "reload", 5000L), listOf(card.card_number, card.operate_type, card.reload_price))
    }
}
