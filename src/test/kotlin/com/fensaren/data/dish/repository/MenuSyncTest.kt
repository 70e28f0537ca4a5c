package com.fensaren.data.dish.repository

import com.fensaren.export_db.AppDatabase
import com.fensaren.module_order.common_order.OrderingSetup
import com.fensaren.orderpin.AppStart
import com.fensaren.orderpin.AppStartRunner
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** J21: once signed in, the main screen downloads the shop's menu from the backend into Room. */
@RunWith(AppStartRunner::class)
@Config(qualifiers = AppStart.SCREEN)
class MenuSyncTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun seed() = OrderingSetup.seed()
    }

    private fun dishes() = runBlocking { AppDatabase.getInstance(AppStart.app).dishDao().getAllDishes(AppStart.shop.shopId) }

    @Test
    fun signingInStoresTheMenuInRoom() {
        AppStart.rebind()
        AppStart.signIn().onWindowFocusChanged(true) // the main screen's window gets focus: its set-up runs
        assertTrue("no dishes stored", AppStart.waitUntil(60) { dishes().size == 3 })
        val rice = dishes().single { it.id == "d2" }
        assertEquals(listOf("c1"), rice.category_id)
        assertEquals(900L, rice.sku_list!!.single().price_in_cents)
        assertEquals("Egg", rice.extra_needing_list!!.single().values!!.single().name)
        assertEquals(2, runBlocking { AppDatabase.getInstance(AppStart.app).dishCategoryDao().countDishCategories(AppStart.shop.shopId) })
    }
}
