package com.fensaren.orderpin.main.cds

import android.app.Presentation
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.InternalComposeUiApi
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import cds.CDSManager
import com.fensaren.data.cds.model.CDSModel
import com.fensaren.orderpin.AppStart
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowDisplayManager
import org.robolectric.shadows.ShadowSettings

/** The customer display in tests: a second display kept as this device's customer display, and what it shows. */
object CdsDisplayKit {
    /** Adds a second display and keeps it as the customer display (overlay permission granted); its id. */
    fun attach(): Int {
        ShadowSettings.setCanDrawOverlays(true)
        val id = ShadowDisplayManager.addDisplay("w1024dp-h600dp")
        CDSManager.saveCds(CDSModel().apply { displayId = id; deviceName = "Customer"; avaliable = true })
        return id
    }

    /** The Compose roots of the shown presentations (the topmost last), laid out. */
    @OptIn(InternalComposeUiApi::class, ExperimentalComposeUiApi::class)
    fun roots(): List<RootForTest> {
        val roots = mutableListOf<RootForTest>()
        fun view(v: View) {
            if (v is RootForTest) roots += v
            if (v is ViewGroup) for (i in 0 until v.childCount) view(v.getChildAt(i))
        }
        ShadowDialog.getShownDialogs().filter { it is Presentation && it.isShowing }.forEach { p -> p.window?.decorView?.let { view(it) } }
        roots.forEach { it.measureAndLayoutForTest() }
        return roots
    }

    /** The texts on the customer display. */
    fun texts(): List<String> =
        roots().flatMap { AppStart.nodes(it) }.flatMap { n -> n.config.getOrNull(SemanticsProperties.Text)?.map { it.text } ?: emptyList() }

    /** Waits until the display shows a text containing each of [parts]. */
    fun shows(vararg parts: String): Boolean = AppStart.waitUntil { texts().let { t -> parts.all { p -> t.any { it.contains(p) } } } }

    /** The customer taps what shows [text] on the display (the last such): its nearest click action, else a touch at its centre. */
    fun tap(text: String) {
        val root = roots().last { r -> AppStart.nodes(r).any { n -> n.config.getOrNull(SemanticsProperties.Text)?.any { it.text == text } == true } }
        val node = AppStart.nodes(root).last { n -> n.config.getOrNull(SemanticsProperties.Text)?.any { it.text == text } == true }
        var target: androidx.compose.ui.semantics.SemanticsNode? = node
        while (target != null && SemanticsActions.OnClick !in target.config) target = target.parent
        val click = target?.config?.getOrNull(SemanticsActions.OnClick)?.action
        if (click != null) click() else {
            val centre = node.boundsInRoot.center
            val time = SystemClock.uptimeMillis()
            for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
                (root as View).dispatchTouchEvent(MotionEvent.obtain(time, time + 50, action, centre.x, centre.y, 0))
            }
        }
        AppStart.waitUntil(1) { false }
    }

    /** The customer types [texts] into the display's text fields, in their order. */
    fun type(vararg texts: String) {
        roots().flatMap { AppStart.nodes(it) }.filter { SemanticsActions.SetText in it.config }.zip(texts).forEach { (field, text) ->
            field.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(text))
        }
        AppStart.waitUntil(1) { false }
    }
}
