package com.fensaren.module_home.change_schedule

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import com.fensaren.module_home.R
import com.fensaren.orderpin.AppStart
import org.robolectric.shadows.ShadowDialog

/**
 * Small test helpers of the shift screens: the main screen's account menu, tagged nodes and typing inside open
 * dialogs too, a shown-text wait.
 */
object ShiftUi {

    /**
     * Taps the cashier's name on [main] and [item] in the account menu it opens (a popup window of its own, out of
     * AppStart's reach); returns the page the item started, if it started one.
     */
    fun accountMenu(main: Activity, item: String): Activity? {
        AppStart.clickText(main, AppStart.cashier.nickname)
        check(AppStart.waitUntil(5) { AppStart.clickInPopup(item) }) { "no \"$item\" in the account menu" }
        var next: android.content.Intent? = null
        AppStart.waitUntil(15) { AppStart.nextStarted()?.also { next = it } != null }
        return next?.let { AppStart.start(it) }
    }

    private fun rootsOf(activity: Activity): List<RootForTest> {
        val out = mutableListOf<RootForTest>()
        fun view(v: View) {
            if (v is RootForTest) out += v
            if (v is ViewGroup) for (i in 0 until v.childCount) view(v.getChildAt(i))
        }
        view(activity.window.decorView)
        ShadowDialog.getShownDialogs().filter { it.isShowing }.forEach { d -> d.window?.decorView?.let { view(it) } }
        return out
    }

    private fun tagged(activity: Activity, tag: String): SemanticsNode =
        rootsOf(activity).flatMap { AppStart.nodes(it) }.last { it.config.getOrNull(SemanticsProperties.TestTag) == tag }

    /** Taps the [index]th clickable showing no text (a switch, a drop-down box) of the open dialogs. */
    fun clickBlank(activity: Activity, index: Int) {
        fun blank(n: SemanticsNode): Boolean =
            n.config.getOrNull(SemanticsProperties.Text).orEmpty().all { it.text.isBlank() } && n.children.all { blank(it) }
        val dialogs = rootsOf(activity).filter { (it as View).rootView !== activity.window.decorView }
        dialogs.flatMap { AppStart.nodes(it) }.filter { SemanticsActions.OnClick in it.config && blank(it) }[index]
            .config[SemanticsActions.OnClick].action!!.invoke()
        AppStart.waitUntil(1) { false }
    }

    /** Clicks the node tagged [tag], in the screen or an open dialog. */
    fun clickTag(activity: Activity, tag: String) {
        tagged(activity, tag).config[SemanticsActions.OnClick].action!!.invoke()
        AppStart.waitUntil(1) { false }
    }

    /** Types [text] into the field tagged [tag], in the screen or an open dialog. */
    fun typeInto(activity: Activity, tag: String, text: String) {
        tagged(activity, tag).config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(text))
        AppStart.waitUntil(1) { false }
    }

    /** [activity]'s screen text contains [text] before [seconds] pass. */
    /** On End of day [page]: the one order without tips, the sale [reference] in it, its tip 3.00 keyed in and saved. */
    fun enterMissingTip(page: Activity, reference: String) {
        val notEntered = page.getString(R.string.end_not_entered_orders)
        check(shows(page, "$notEntered: 1")) { AppStart.screenText(page).toString() }
        AppStart.clickText(page, "$notEntered: 1")
        check(shows(page, reference)) { AppStart.screenText(page).toString() }
        AppStart.clickText(page, reference)
        check(shows(page, page.getString(R.string.end_tips_entry))) { AppStart.screenText(page).toString() }
        listOf("3", "0", "0").forEach { AppStart.clickText(page, it) }
        AppStart.clickText(page, page.getString(R.string.calculator_done))
        AppStart.clickText(page, page.getString(R.string.common_save))
    }

    fun shows(activity: Activity, text: String, seconds: Long = 10) =
        AppStart.waitUntil(seconds) { AppStart.screenText(activity).any { it.contains(text) } }
}
