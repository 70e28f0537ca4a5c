package com.fensaren.module_order_list

import android.app.Activity
import android.content.Intent
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.InternalComposeUiApi
import androidx.compose.ui.node.RootForTest
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import android.view.ViewGroup
import org.robolectric.shadows.ShadowDialog
import backend.HistoryBill
import backend.HistoryDish
import backend.HistoryOrder
import backend.HistoryTransaction
import backend.OrderHistoryEndpoints
import com.fensaren.orderpin.AppStart

/** Small helpers of the order history, transactions and store settings tests. */
object HistoryKit {

    /**
     * [AppStart.waitUntil] that also lays out [activity]'s Compose roots each tick: Robolectric draws no frames,
     * and a Compose root whose size stays the same lays out changed content only when it is drawn.
     */
    @OptIn(InternalComposeUiApi::class, ExperimentalComposeUiApi::class)
    fun until(activity: Activity, seconds: Long = 20, done: () -> Boolean): Boolean =
        AppStart.waitUntil(seconds) { roots(activity).forEach { it.measureAndLayoutForTest() }; done() }

    /** The Compose roots of [activity]'s window and of the open dialogs. */
    private fun roots(activity: Activity): List<RootForTest> {
        val out = mutableListOf<RootForTest>()
        fun view(v: View) {
            if (v is RootForTest) out += v
            if (v is ViewGroup) for (i in 0 until v.childCount) view(v.getChildAt(i))
        }
        (listOf(activity.window.decorView) + ShadowDialog.getShownDialogs().mapNotNull { it.window?.decorView }).forEach(::view)
        return out
    }

    /**
     * Touches the centre of what shows exactly [text] (an open dialog first): for buttons that read the pointer
     * (clickWithEffect) where AppStart.clickText would reach an enclosing clickable instead.
     */
    fun tap(activity: Activity, text: String) = find(activity, text).let { (root, node) -> touch(activity, root, node.boundsInRoot.center.x, node.boundsInRoot.center.y) }

    /** Touches a keypad's icon key (no text): in [column]'s key's column, level with [row]'s key (e.g. the confirm key). */
    fun tapKeyAt(activity: Activity, column: String, row: String) =
        touch(activity, find(activity, row).first, find(activity, column).second.boundsInRoot.center.x, find(activity, row).second.boundsInRoot.center.y)

    private fun find(activity: Activity, text: String) = roots(activity).reversed().firstNotNullOfOrNull { root ->
        AppStart.nodes(root).firstOrNull { n -> n.config.getOrNull(SemanticsProperties.Text)?.any { it.text == text } == true }?.let { root to it }
    } ?: throw AssertionError("nothing shows \"$text\"; the screen shows ${AppStart.screenText(activity)}")

    private fun touch(activity: Activity, root: RootForTest, x: Float, y: Float) {
        val time = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            (root as View).dispatchTouchEvent(MotionEvent.obtain(time, time + 50, action, x, y, 0))
            AppStart.waitUntil(1) { true }
        }
        until(activity, 1) { false }
    }

    /** Waits (up to [seconds]) for [done]; fails with [what] and what the screen shows then. */
    fun expect(activity: Activity, what: String, seconds: Long = 40, done: () -> Boolean) {
        if (!until(activity, seconds, done)) throw AssertionError("$what; the screen shows ${AppStart.screenText(activity)}")
    }

    fun shows(activity: Activity, vararg texts: String): Boolean =
        AppStart.screenText(activity).let { shown -> texts.all { t -> shown.any { it.contains(t) } } }

    /** The next activity of [type] the app asked to start (others started meanwhile are skipped). */
    fun started(type: String): Intent? =
        generateSequence { AppStart.nextStarted() }.firstOrNull { it.component?.className == type }

    /** A paid in-store order of the signed-in shop: [quantity] x [dish] at [price], one bill paid on [channel]. */
    fun paidOrder(
        id: String, table: String, dish: String, quantity: Int, price: Long, channel: String = "cash",
        createdBy: String? = null, createAt: Long = System.currentTimeMillis(), tips: Long = 0,
    ): HistoryOrder = HistoryOrder(
        id, AppStart.shop.shopId, tableNum = table, createdBy = createdBy, staffName = "Sam", createAt = createAt,
        dishes = listOf(HistoryDish("$id-d1", dish, quantity, price)),
        bills = mutableListOf(
            HistoryBill("$id-b1", "B-$id", mutableListOf(HistoryTransaction("$id-t1", channel, quantity * price, tips, userId = createdBy))),
        ),
    ).also { OrderHistoryEndpoints.addOrder(AppStart.backend, it) }
}
