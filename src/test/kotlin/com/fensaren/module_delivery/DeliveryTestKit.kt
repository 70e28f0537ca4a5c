package com.fensaren.module_delivery

import android.app.Activity
import androidx.compose.ui.ExperimentalComposeUiApi
import app.veltalia.VeltaLiaUserUtil
import backend.GrabMerchant
import backend.PlatformServer
import kotlinx.coroutines.runBlocking
import veltalia.VeltaLiaAccountState
import com.fensaren.orderpin.AppStart

/** The delivery tests' own small helpers: the platforms' stand-in, opening screens, waiting for a text. */
object DeliveryTestKit {

    /** One platform stand-in per JVM; the app reaches the platforms through orderpin.platform.host. */
    val platforms: PlatformServer by lazy {
        PlatformServer().also { System.setProperty("orderpin.platform.host", it.start()) }
    }

    /** [merchant]'s GrabFood account logged in on this device, as the delivery login leaves it. */
    fun grabSignIn(merchant: GrabMerchant) = runBlocking {
        VeltaLiaUserUtil.saveUserToken(platforms.grabToken(merchant))
        VeltaLiaUserUtil.cacheUserToken(merchant.username)
        VeltaLiaUserUtil.saveMerchantId(merchant.merchantId)
        VeltaLiaUserUtil.saveMerchantName(merchant.name)
        VeltaLiaAccountState.onTokenPresent()
    }

    /** The screen [navigate] (the app's own navigator call) opens, started as the app starts it. */
    fun open(navigate: () -> Unit): Activity {
        while (AppStart.nextStarted() != null) Unit
        navigate()
        return AppStart.start(AppStart.nextStarted() ?: throw AssertionError("nothing was started"))
    }

    /**
     * AppStart.waitUntil that also lays [activity]'s Compose roots out each round (under Robolectric
     * no layout pass runs after the first, so lazy lists never show the items they gain later).
     */
    @OptIn(ExperimentalComposeUiApi::class)
    fun waitUntil(activity: Activity, seconds: Long = 20, done: () -> Boolean): Boolean =
        AppStart.waitUntil(seconds) { AppStart.roots(activity).forEach { it.measureAndLayoutForTest() }; done() }

    /** Waits until the screen shows [text]; fails with what it shows instead. */
    fun waitForText(activity: Activity, text: String, seconds: Long = 20) {
        if (!waitUntil(activity, seconds) { AppStart.screenText(activity).any { it.contains(text) } }) {
            throw AssertionError("\"$text\" not shown; the screen shows ${AppStart.screenText(activity)}")
        }
    }
}
