package com.fensaren.orderpin.main.fragments

import backend.StoreSettingsEndpoints
import com.fensaren.orderpin.AppStart
import com.fensaren.orderpin.AppStartRunner
import com.fensaren.orderpin.main.hardware.openHardwarePage
import com.google.gson.JsonParser
import org.junit.Assert.fail
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** The payment integration page (workbench -> Hardware) lists the shop's pay channels from the backend and this device's terminal. */
@RunWith(AppStartRunner::class)
@Config(qualifiers = AppStart.SCREEN)
class PaymentIntegrationTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun backend() {
            AppStart.backend
        }
    }

    @Test
    fun listsTheShopsPayChannels() {
        AppStart.rebind()
        StoreSettingsEndpoints.setDocument(AppStart.backend, StoreSettingsEndpoints.PAYMENT_SETTING, AppStart.shop.shopId,
            JsonParser.parseString("""{"pay_channel_list":[
                {"id":"1","name":"Counter Cash","enum":"cash","is_open":true},
                {"id":"7","name":"Hub Card","enum":"payments_hub","is_open":false}]}""").asJsonObject)
        val main = AppStart.signIn()
        openHardwarePage(main, "Payment integration")
        // a built-in channel (enum "cash") shows its own label, the others the name the back office gave them
        val shown = listOf("Payment integration", "Print cash", "Payment setting cash drawer", "Hub Card", "Payment terminal no terminal")
        if (!AppStart.waitUntil { AppStart.screenText(main).containsAll(shown) }) fail("the page shows ${AppStart.screenText(main)}")
    }
}
