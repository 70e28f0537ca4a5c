package com.fensaren.orderpin

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.fensaren.orderpin.main.ui.MainActivity
import com.fensaren.orderpin.main.ui.signedInMain
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * A push message reaches FireMessageService, which shows it as a notification; tapping the notification
 * opens the main screen with the message's url.
 */
@RunWith(AppStartRunner::class)
@Config(qualifiers = AppStart.SCREEN)
class FireMessageServiceTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun startBackend() {
            AppStart.backend
        }
    }

    @Test
    fun notificationOpensTheMainScreen() {
        signedInMain().finish()
        val tap = notificationTap("Order 1001 is waiting", "orderpin://order/1001")
        assertEquals(MainActivity::class.java.name, tap.component?.className)
        assertEquals("orderpin://order/1001", tap.dataString)

        val main = AppStart.start(tap)
        assertTrue(AppStart.waitUntil { AppStart.screenText(main).contains(AppStart.cashier.nickname) })
    }

    /** A push without a url still shows its notification, and its tap opens the main screen, with no data. */
    @Test
    fun notificationWithoutUrlOpensTheMainScreen() {
        AppStart.rebind()
        val tap = notificationTap("Shift report is ready", null)
        assertEquals(MainActivity::class.java.name, tap.component?.className)
        assertNull(tap.data)
    }

    /** Sends FireMessageService a push of [body] (with [url] where given); returns what its one notification's tap starts. */
    private fun notificationTap(body: String, url: String?): Intent {
        val message = RemoteMessage(Bundle().apply {
            putString("gcm.n.e", "1")
            putString("gcm.n.body", body)
            url?.let { putString("url", it) }
        })
        Robolectric.buildService(FireMessageService::class.java).create().get().onMessageReceived(message)

        val manager = AppStart.app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val notification = shadowOf(manager).allNotifications.single()
        assertEquals(body, shadowOf(notification).contentText)
        return shadowOf(notification.contentIntent).savedIntent
    }
}
