package com.fensaren.module_delivery.login

import app.delivery.navigation.DeliveryNavigator
import backend.DeliveryEndpoints
import com.fensaren.module_delivery.DeliveryTestKit
import com.fensaren.module_delivery.R
import com.fensaren.orderpin.AppStart
import com.fensaren.orderpin.AppStartRunner
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/**
 * The shop's third-party delivery setting (kept by the backend) decides which platforms the delivery
 * login offers: an activated one to log in to, a closed one and one whose service is down greyed with the reason.
 */
@RunWith(AppStartRunner::class)
@Config(qualifiers = AppStart.SCREEN)
class DeliverySettingTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun startBackend() {
            AppStart.backend
        }
    }

    @Test
    fun theSettingDecidesWhichPlatformsTheLoginOffers() {
        AppStart.rebind()
        DeliveryEndpoints.setDeliverySetting(AppStart.backend, AppStart.shop.shopId, JsonParser.parseString(
            """{"service_status":"activated","support_platform":[
               {"platform":"shopeefood","platform_name":"ShopeeFood","status":"closed","is_platform_abnormal":false,"is_version_support":true},
               {"platform":"gofood","platform_name":"GoFood","status":"activated","is_platform_abnormal":true,"is_version_support":true},
               {"platform":"veltalia","platform_name":"GrabFood","status":"activated","is_platform_abnormal":false,"is_version_support":true}]}"""
        ).asJsonObject)
        AppStart.signIn() // the app loads the shop's settings as it starts

        val page = DeliveryTestKit.open { DeliveryNavigator.navigateToLoginWithoutShops() }
        DeliveryTestKit.waitForText(page, "GoFood")
        val shown = AppStart.screenText(page)
        val from = shown.indexOf(page.getString(R.string.choose_platform))
        assertEquals(listOf("GrabFood", "ShopeeFood", page.getString(R.string.no_activated), "GoFood", page.getString(R.string.system_upgrade_unavailable)),
            shown.subList(from + 1, from + 6))
    }
}
