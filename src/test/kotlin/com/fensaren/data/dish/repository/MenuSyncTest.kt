package com.fensaren.data.dish.repository

import app.websocket.AppWebSocketManager
import backend.OrderEndpoints
import com.fensaren.export_db.AppDatabase
import com.fensaren.module_order.common_order.OrderingSetup
import com.fensaren.orderpin.AppStart
import com.fensaren.orderpin.AppStartRunner
import com.fensaren.orderpin.main.ui.Pushes
import com.google.gson.JsonParser
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import realtime.OrderPinEvents

/** Once signed in, the main screen downloads the shop's menu from the backend into Room, and again on each menu push. */
@RunWith(AppStartRunner::class)
@Config(qualifiers = AppStart.SCREEN)
class MenuSyncTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun seed() {
            OrderingSetup.seed()
            Pushes.start()
        }

        @JvmStatic
        @AfterClass
        fun stopServers() = Pushes.stop()
    }

    private fun dishes() = runBlocking { AppDatabase.getInstance(AppStart.app).dishDao().getAllDishes(AppStart.shop.shopId) }

    @Test
    fun signingInStoresTheMenuInRoomAndEachMenuPushAgain() {
        Pushes.signedIn() // the main screen's window gets focus: its set-up runs
        assertTrue("no dishes stored", AppStart.waitUntil(60) { dishes().size == 3 })
        val rice = dishes().single { it.id == "d2" }
        assertEquals(listOf("c1"), rice.category_id)
        assertEquals(900L, rice.sku_list!!.single().price_in_cents)
        assertEquals("Egg", rice.extra_needing_list!!.single().values!!.single().name)
        assertEquals(2, runBlocking { AppDatabase.getInstance(AppStart.app).dishCategoryDao().countDishCategories(AppStart.shop.shopId) })

        // the back office changes the menu twice, each change pushed as "OrderPin:ShopMenuUpdate": the second push
        // comes back to back, as soon as the first change is in Room, while that update still runs
        val menu = OrderingSetup.fullMenu()
        for ((dish, count) in listOf("d4" to 4, "d5" to 5)) {
            if (dish == "d5") menu[0].asJsonObject["dishes_list"].asJsonArray.add(JsonParser.parseString(
                """{"id":"d5","name":"Dumplings","spec_type":"single","status":"on_sale","stock_status":"in_stock",
                  "category_list":[{"id":"c1","name":"Mains"}],"sku_list":[{"id":"k5","price_in_cents":700,"spec":{"name":"Regular"}}]}"""))
            OrderEndpoints.setMenu(AppStart.backend, AppStart.shop.shopId, menu.deepCopy())
            assertEquals(1, Pushes.server.publishToUser(AppStart.cashier.userId, OrderPinEvents.menuUpdate()))
            assertTrue("update to $dish not stored", AppStart.waitUntil { dishes().size == count })
        }
        // and the updates handled (the app is ready for the next push)
        assertTrue(AppStart.waitUntil { AppWebSocketManager.dishListStateFlow.value == "dish_list_updated" })
    }
}
