package app.log

import app.debug.DebugFlags
import com.fensaren.orderpin.AppStart
import com.fensaren.orderpin.AppStartRunner
import com.fensaren.orderpin.main.ui.Pushes
import com.fensaren.project_common.cache.CacheStore
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import realtime.OrderPinEvents

/**
 * The back office turns the device's network log on over the websocket ("OrderPin:Log:Upload", net filter
 * funcID 1): the app's next backend calls are written to the network log and the filter is kept for the next
 * start; a file-log request with funcID 9 deletes the day's logs.
 */
@RunWith(AppStartRunner::class)
@Config(qualifiers = AppStart.SCREEN)
class LogUploadTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun startServers() {
            AppStart.backend
            Pushes.start()
        }

        @JvmStatic
        @AfterClass
        fun stopServers() = Pushes.stop()
    }

    private fun netLogs() = File(AppStart.app.filesDir, "logs").listFiles { f -> f.name.startsWith("net-") }.orEmpty().toList()

    @Test
    fun remoteLogFilterTurnsTheNetworkLogOn() {
        Pushes.signedIn()
        val userId = AppStart.cashier.userId
        val shopId = AppStart.shop.shopId
        assertTrue(netLogs().isEmpty())

        Pushes.server.publishToUser(userId, OrderPinEvents.logUpload(network = true, funcID = 1))
        assertTrue(AppStart.waitUntil { LogUtils.netFilter.funcID == 1 })
        Pushes.server.publishToUser(userId, OrderPinEvents.settingUpdate("DishesSetting", shopId))
        assertTrue(AppStart.waitUntil { netLogs().any { it.readText().contains("op_dishes_setting/$shopId") } })
        val kept = runBlocking { CacheStore.getString(AppStart.app, DebugFlags.netLogFilterKey(), "") }
        assertTrue(kept, kept.contains("\"funcID\":1"))

        Pushes.server.publishToUser(userId, OrderPinEvents.logUpload(network = false, funcID = 9))
        // the day's logs are deleted (calls made after it may start a new one)
        assertTrue(AppStart.waitUntil { netLogs().none { it.readText().contains("op_dishes_setting/$shopId") } })
        assertEquals(0, LogUtils.logFilter.funcID)
    }
}
