package com.fensaren.project_common.cache

import android.content.Intent
import com.fensaren.orderpin.AppStart
import com.fensaren.orderpin.AppStartRunner
import com.fensaren.orderpin.main.ui.signedInMain
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/**
 * The sign-in leaves the cashier and the shop in the app's key/value cache ("app_cache"), and opening the
 * app again from the launcher reads them back: the splash goes straight on to the main screen.
 */
@RunWith(AppStartRunner::class)
@Config(qualifiers = AppStart.SCREEN)
class CacheStoreTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun startBackend() {
            AppStart.backend
        }
    }

    @Test
    fun signedInStateIsKeptForTheNextStart() {
        signedInMain().finish()
        runBlocking {
            assertEquals(AppStart.cashier.userId, CacheStore.getString(AppStart.app, CacheKeys.userId, ""))
            assertEquals(AppStart.shop.shopId, CacheStore.getString(AppStart.app, CacheKeys.curShopId, ""))
        }
        generateSequence { AppStart.nextStarted() }.count()

        val splash = AppStart.launch()
        assertTrue(AppStart.waitUntil { splash.isFinishing })
        val next = mutableListOf<Intent>()
        generateSequence { AppStart.nextStarted() }.forEach { next += it }
        assertEquals(next.toString(), AppStart.MAIN, next.last().component?.className)
    }
}
