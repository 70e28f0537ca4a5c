package com.fensaren.module_delivery

import android.app.Activity
import android.os.Looper
import android.os.SystemClock
import java.time.Duration
import org.robolectric.Shadows.shadowOf
import android.view.MotionEvent
import android.view.View
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import app.veltalia.VeltaLiaUserUtil
import backend.GrabMerchant
import backend.PlatformServer
import veltalia.VeltaLiaAccountState
import com.fensaren.orderpin.AppStart

/** The delivery tests' own small helpers: the platforms' stand-in, opening screens, waiting for a text. */
object DeliveryTestKit {

    /** One platform stand-in per JVM; the app reaches the platforms through orderpin.platform.host. */
    val platforms: PlatformServer by lazy {
        PlatformServer().also { System.setProperty("orderpin.platform.host", it.start()) }
    }

    /** [merchant]'s GrabFood account logged in on this device, as the delivery login leaves it (off the main thread, see AppStart.offMain). */
    fun grabSignIn(merchant: GrabMerchant) = AppStart.offMain {
        VeltaLiaUserUtil.saveUserToken(platforms.grabToken(merchant))
        VeltaLiaUserUtil.cacheUserToken(merchant.username)
        VeltaLiaUserUtil.saveMerchantId(merchant.merchantId)
        VeltaLiaUserUtil.saveMerchantName(merchant.name)
        VeltaLiaAccountState.onTokenPresent()
    }

    /** The screen [navigate] (a tap, or the app's own navigator call) opens, started as the app starts it. */
    fun open(navigate: () -> Unit): Activity {
        while (AppStart.nextStarted() != null) Unit
        navigate()
        var next: android.content.Intent? = null
        if (!AppStart.waitUntil(10) { AppStart.nextStarted()?.also { next = it } != null }) throw AssertionError("nothing was started")
        return AppStart.start(next!!)
    }

    /** The order page the home's order list opens for the order with [mealNumber] (a tap on its tile on [main]). */
    fun openFromHome(main: Activity, mealNumber: String): Activity {
        waitForText(main, "#$mealNumber")
        return open { press(main, "#$mealNumber") }
    }

    /**
     * Touches the centre of what shows [text], as a finger does (AppStart.clickText runs the nearest
     * click action instead, which for the app's CommonButton, a pointer handler, is the page behind it).
     */
    @OptIn(ExperimentalComposeUiApi::class)
    fun press(activity: Activity, text: String) {
        AppStart.roots(activity).forEach { it.measureAndLayoutForTest() }
        for (root in AppStart.roots(activity)) {
            val node = AppStart.nodes(root).firstOrNull { n -> n.config.getOrNull(SemanticsProperties.Text)?.any { it.text == text } == true } ?: continue
            val centre = node.boundsInRoot.center
            val time = SystemClock.uptimeMillis()
            for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
                (root as View).dispatchTouchEvent(MotionEvent.obtain(time, time + 50, action, centre.x, centre.y, 0))
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60))
            }
            waitUntil(activity, 1) { false }
            return
        }
        throw AssertionError("nothing shows \"$text\"; the screen shows ${AppStart.screenText(activity)}")
    }

    /**
     * AppStart.waitUntil that also lays [activity]'s Compose roots out each round (under Robolectric
     * no layout pass runs after the first, so lazy lists never show the items they gain later).
     */
    @OptIn(ExperimentalComposeUiApi::class)
    fun waitUntil(activity: Activity, seconds: Long = 40, done: () -> Boolean): Boolean =
        AppStart.waitUntil(seconds) { AppStart.roots(activity).forEach { it.measureAndLayoutForTest() }; done() }

    /** Waits until the screen shows [text]; fails with what it shows instead. */
    fun waitForText(activity: Activity, text: String, seconds: Long = 40) {
        if (!waitUntil(activity, seconds) { AppStart.screenText(activity).any { it.contains(text) } }) {
            throw AssertionError("\"$text\" not shown; the screen shows ${AppStart.screenText(activity)}")
        }
    }
}
