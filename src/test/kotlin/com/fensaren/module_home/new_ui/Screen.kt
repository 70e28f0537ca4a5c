package com.fensaren.module_home.new_ui

import android.app.Activity
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.fensaren.orderpin.AppStart
import java.time.Duration
import org.robolectric.Shadows.shadowOf

/** Touches and keys on Compose screens that AppStart's helpers don't cover (double taps, the keyboard's done key). */
@OptIn(androidx.compose.ui.ExperimentalComposeUiApi::class)
object Screen {

    /**
     * As AppStart.waitUntil, laying the Compose roots out on each turn: nothing draws under Robolectric, and
     * Compose lays out views inside an AndroidView (the main screen's fragments) only when it draws.
     */
    fun settle(activity: Activity, seconds: Long = 40, done: () -> Boolean = { false }): Boolean =
        AppStart.waitUntil(seconds) { AppStart.roots(activity).forEach { it.measureAndLayoutForTest() }; done() }

    /** Waits until the screen shows all of [texts]. */
    fun shows(activity: Activity, vararg texts: String): Boolean =
        settle(activity) { AppStart.screenText(activity).containsAll(texts.toList()) }

    /** Taps [times] times, in quick succession, at the centre of what shows exactly [text]. */
    fun tap(activity: Activity, text: String, times: Int = 1) {
        val root = AppStart.roots(activity).first { r -> AppStart.nodes(r).any { it.shows(text) } }
        val centre = AppStart.nodes(root).first { it.shows(text) }.boundsInRoot.center
        repeat(times) {
            val time = SystemClock.uptimeMillis()
            for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
                (root as View).dispatchTouchEvent(MotionEvent.obtain(time, time + 20, action, centre.x, centre.y, 0))
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40))
            }
        }
    }

    /** Presses the keyboard's action key (done / search) in the screen's text field. */
    fun imeAction(activity: Activity) {
        AppStart.roots(activity).flatMap { AppStart.nodes(it) }.first { SemanticsActions.OnImeAction in it.config }
            .config[SemanticsActions.OnImeAction].action!!.invoke()
        AppStart.waitUntil(1) { false }
    }

    private fun androidx.compose.ui.semantics.SemanticsNode.shows(text: String) =
        config.getOrNull(SemanticsProperties.Text)?.any { it.text == text } == true
}
