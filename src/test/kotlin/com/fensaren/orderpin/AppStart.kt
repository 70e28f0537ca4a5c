package com.fensaren.orderpin

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.Choreographer
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.InternalComposeUiApi
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.platform.AndroidUiDispatcher
import androidx.compose.ui.platform.InfiniteAnimationPolicy
import androidx.compose.ui.platform.WindowRecomposerFactory
import androidx.compose.ui.platform.WindowRecomposerPolicy
import androidx.compose.ui.platform.createLifecycleAwareWindowRecomposer
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.test.core.app.ApplicationProvider
import app.router.RouteTables
import backend.BackendServer
import backend.LoginEndpoints
import backend.ShopRecord
import backend.SubscriptionEndpoints
import backend.UserRecord
import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.Utils
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.ProxySelector
import java.net.SocketAddress
import java.net.URI
import java.time.Duration
import kotlin.coroutines.ContinuationInterceptor
import kotlinx.coroutines.awaitCancellation
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.junit.AssumptionViolatedException
import org.junit.runners.model.FrameworkMethod
import org.junit.runners.model.Statement
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast

/**
 * Runs a test on the app as the manifest starts it (OrderPinApplication); while the start-up files
 * are still left out of the build, its tests are skipped.
 */
class AppStartRunner(type: Class<*>) : RobolectricTestRunner(type) {
    override fun methodBlock(method: FrameworkMethod): Statement =
        if (AppStart.appInBuild()) super.methodBlock(method)
        else object : Statement() {
            override fun evaluate() = throw AssumptionViolatedException("${AppStart.APP} is still left out of the build")
        }
}

/** The start of the app against the backend stand-in, and what its screens show. */
object AppStart {

    const val APP = "com.fensaren.orderpin.OrderPinApplication"

    /** A POS terminal's landscape screen. */
    const val SCREEN = "w1280dp-h800dp-land"

    fun appInBuild() = runCatching { Class.forName(APP) }.isSuccess

    /** One stand-in per JVM; the app reads its address from orderpin.api.host when it starts. */
    val backend: BackendServer by lazy {
        BackendServer().also {
            System.setProperty("orderpin.api.host", it.start())
            blockOtherHosts()
        }
    }

    /** Anything not for 127.0.0.1 (Firebase's own hosts) goes to a closed local port and fails there. */
    private fun blockOtherHosts() {
        val system = ProxySelector.getDefault()
        val dead = listOf(Proxy(Proxy.Type.HTTP, InetSocketAddress("127.0.0.1", 9)))
        ProxySelector.setDefault(object : ProxySelector() {
            override fun select(uri: URI): List<Proxy> =
                if (uri.host == "127.0.0.1" || uri.host == "localhost") system?.select(uri) ?: listOf(Proxy.NO_PROXY)
                else dead.also { System.err.println("blocked: $uri") }
            override fun connectFailed(uri: URI?, sa: SocketAddress?, ioe: java.io.IOException?) {}
        })
    }

    val app: Application get() = ApplicationProvider.getApplicationContext()

    /**
     * Robolectric makes a new Application per test while ARouter and Utils keep the first one:
     * point them at this test's application (ARouter is initialised again, as onCreate did).
     */
    fun rebind() {
        endEarlierTests()
        resumeComposeDispatch()
        stopEndlessAnimations()
        // Robolectric's media player plays only sources it was told of: any sound (the new-order reminder) plays
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo() }
        Utils.init(app)
        listOf(ARouter::class.java, Class.forName("com.alibaba.android.arouter.launcher._ARouter")).forEach { type ->
            type.getDeclaredField("hasInit").apply { isAccessible = true }.setBoolean(null, false)
        }
        RouteTables.register()
        ARouter.init(app)
    }

    /**
     * Robolectric empties the main looper between tests. A Compose dispatch the earlier test left scheduled there
     * is lost, but AndroidUiDispatcher.Main still holds it as scheduled and never schedules again: the next test's
     * screens would never recompose (keep their first, empty frame). Running its dispatch once frees it.
     */
    private fun resumeComposeDispatch() {
        val dispatcher = AndroidUiDispatcher.Main[ContinuationInterceptor]!!
        val dispatch = dispatcher.javaClass.getDeclaredField("dispatchCallback").apply { isAccessible = true }.get(dispatcher)
        (dispatch as Choreographer.FrameCallback).doFrame(System.nanoTime())
    }

    /**
     * Endless animations (spinners, Lottie loops) stand still: each of their frames would ask for the next, and
     * Robolectric's idling, which moves the clock with every frame, would never end. Other animations run.
     */
    @OptIn(InternalComposeUiApi::class, ExperimentalComposeUiApi::class)
    private fun stopEndlessAnimations() {
        val standStill = object : InfiniteAnimationPolicy {
            override suspend fun <R> onInfiniteOperation(block: suspend () -> R): R = awaitCancellation()
        }
        WindowRecomposerPolicy.setFactory(object : WindowRecomposerFactory {
            override fun createRecomposer(windowRootView: View) = windowRootView.createLifecycleAwareWindowRecomposer(standStill)
        })
    }

    /**
     * Runs the main looper (and its clock) until [done] holds or [seconds] have passed. Robolectric draws no frames:
     * each round measures and places the Compose content of the started activities, as a frame would.
     */
    @OptIn(InternalComposeUiApi::class, ExperimentalComposeUiApi::class)
    fun waitUntil(seconds: Long = 40, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + seconds * 1000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            started.filter { !it.get().isDestroyed }.forEach { c -> roots(c.get()).forEach { it.measureAndLayoutForTest() } }
            if (done()) return true
            Thread.sleep(20)
        }
        return done()
    }

    /**
     * Runs [block] on another thread while the main looper goes on: a runBlocking on the main thread can wait forever on
     * the app's coroutines that resume there (a DataStore edit begun on the main thread holds the store until it does).
     */
    fun <T> offMain(block: suspend () -> T): T {
        val result = java.util.concurrent.CompletableFuture.supplyAsync { kotlinx.coroutines.runBlocking { block() } }
        check(waitUntil { result.isDone }) { "still running off the main thread" }
        return result.get()
    }

    /**
     * The next activity the app asked to start, if any. A single-top start of the running main screen (AnalyticsTracker
     * brings it to the front before many taps go on, in no fixed order with their own start) is passed over: a device
     * hands it to that screen, which takes no new intent. ([signIn] takes every start: a second sign-in opens a new one.)
     */
    fun nextStarted(): Intent? = generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { !toRunningMain(it) }

    private fun toRunningMain(intent: Intent) = intent.component?.className == MAIN &&
        intent.flags and Intent.FLAG_ACTIVITY_SINGLE_TOP != 0 && started.any { it.get().javaClass.name == MAIN && !it.get().isDestroyed }

    /** The launcher's activity, created, started and resumed. */
    fun launch(): Activity {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        return start(intent)
    }

    @Suppress("UNCHECKED_CAST")
    fun start(intent: Intent): Activity {
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(type, intent).also { started += it }.setup().get()
    }

    /** The activities [start] made (Robolectric leaves them alive after their test). */
    private val started = mutableListOf<ActivityController<out Activity>>()

    /** Finishes [activity] (one [start] made) as the system does: paused, stopped and destroyed. */
    fun end(activity: Activity) {
        activity.finish()
        started.filter { it.get() === activity }.forEach { destroy(it) }
    }

    private fun destroy(controller: ActivityController<out Activity>) {
        started.remove(controller)
        if (controller.get().isDestroyed) return
        runCatching { controller.pause() }
        runCatching { controller.stop() }
        runCatching { controller.destroy() }
    }

    /**
     * Ends what an earlier test left running: its activities (their coroutines still collect the app's
     * process-wide flows, e.g. a splash would navigate again when this test's app loads its configuration).
     */
    private fun endEarlierTests() = started.toList().forEach { destroy(it) }

    /** The texts a person sees: views' texts and Compose texts, open dialogs, and the last toast. */
    fun screenText(activity: Activity): List<String> {
        val out = mutableListOf<String>()
        fun node(n: SemanticsNode) {
            n.config.getOrNull(SemanticsProperties.Text)?.forEach { out += it.text }
            n.config.getOrNull(SemanticsProperties.EditableText)?.let { if (it.text.isNotEmpty()) out += "[${it.text}]" }
            n.children.forEach { node(it) }
        }
        fun view(v: View) {
            if (v.visibility != View.VISIBLE) return
            if (v is RootForTest) node(v.semanticsOwner.unmergedRootSemanticsNode)
            if (v is TextView && v.text.isNotBlank()) out += v.text.toString()
            if (v is ViewGroup) for (i in 0 until v.childCount) view(v.getChildAt(i))
        }
        view(activity.window.decorView)
        dialogs(activity).forEach { d -> d.window?.decorView?.let { view(it) } }
        popups(activity).forEach { view(it) }
        ShadowToast.getTextOfLatestToast()?.let { out += "(toast) $it" }
        // a toast with a view of its own (ToastUtils): the texts of its view
        ShadowToast.getLatestToast()?.view?.let { v ->
            val before = out.size
            view(v)
            for (i in before until out.size) out[i] = "(toast) ${out[i]}"
        }
        return out.filter { it.isNotBlank() }
    }

    /** The Compose roots of [activity]'s window and of its open popups (menus). */
    fun roots(activity: Activity): List<RootForTest> {
        val out = mutableListOf<RootForTest>()
        fun view(v: View) {
            if (v is RootForTest) out += v
            if (v is ViewGroup) for (i in 0 until v.childCount) view(v.getChildAt(i))
        }
        (listOf(activity.window.decorView) + popups(activity)).forEach { view(it) }
        return out
    }

    /** The popup windows (Compose menus) open over [activity]: the window manager's roots that are neither its window nor a dialog's. */
    private fun popups(activity: Activity): List<View> {
        val global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null)
        @Suppress("UNCHECKED_CAST")
        val views = (global.javaClass.getDeclaredField("mViews").apply { isAccessible = true }.get(global) as List<View>).toList()
        return views.filter { v ->
            var c: android.content.Context? = v.context
            while (c is android.content.ContextWrapper && c !is Activity) c = c.baseContext
            c === activity && v.javaClass.name.endsWith("PopupLayout") && v.isAttachedToWindow
        }
    }

    /** The Compose nodes under [root], depth first. */
    fun nodes(root: RootForTest): List<SemanticsNode> {
        val out = mutableListOf<SemanticsNode>()
        fun node(n: SemanticsNode) { out += n; n.children.forEach { node(it) } }
        node(root.semanticsOwner.unmergedRootSemanticsNode)
        return out
    }

    /** Taps [text] in any open window, popup menus included (the nearest clickable around it); false when none shows it. */
    fun clickInPopup(text: String): Boolean {
        val global = Class.forName("android.view.WindowManagerGlobal")
        val windows = global.getDeclaredField("mViews").apply { isAccessible = true }.get(global.getMethod("getInstance").invoke(null)) as List<*>
        val roots = mutableListOf<RootForTest>()
        fun view(v: View) { if (v is RootForTest) roots += v; if (v is ViewGroup) for (i in 0 until v.childCount) view(v.getChildAt(i)) }
        windows.filterIsInstance<View>().forEach { view(it) }
        var node = roots.flatMap { nodes(it) }.firstOrNull { n -> n.config.getOrNull(SemanticsProperties.Text)?.any { it.text == text } == true }
        while (node != null && SemanticsActions.OnClick !in node.config) node = node.parent
        node?.config?.get(SemanticsActions.OnClick)?.action?.invoke() ?: return false
        return true
    }

    /** Types [texts] into the screen's text fields, in their order. */
    fun type(activity: Activity, vararg texts: String) {
        roots(activity).flatMap { nodes(it) }.filter { SemanticsActions.SetText in it.config }.zip(texts).forEach { (field, text) ->
            field.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(text))
        }
        waitUntil(1) { false }
    }

    /**
     * Taps the node tagged [tag]: its click action, or a touch at its centre (buttons that read the pointer).
     * With no node tagged so, taps what shows the text [tag] (see [clickText]).
     */
    fun click(activity: Activity, tag: String) {
        val root = roots(activity).firstOrNull { r -> nodes(r).any { it.config.getOrNull(SemanticsProperties.TestTag) == tag } }
            ?: return clickText(activity, tag)
        val node = nodes(root).first { it.config.getOrNull(SemanticsProperties.TestTag) == tag }
        node.config.getOrNull(SemanticsActions.OnClick)?.action?.let { it(); waitUntil(1) { true }; return }
        touch(root, node)
    }

    private fun touch(root: RootForTest, node: SemanticsNode) {
        val centre = node.boundsInRoot.center
        val time = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            (root as View).dispatchTouchEvent(MotionEvent.obtain(time, time + 50, action, centre.x, centre.y, 0))
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60))
        }
    }

    /** [activity]'s window and the windows of the open dialogs and popups, topmost last. */
    private fun windows(activity: Activity): List<View> =
        listOf(activity.window.decorView) + dialogs(activity).mapNotNull { it.window?.decorView } + popups(activity)

    /** The open dialogs of [activity]. */
    private fun dialogs(activity: Activity): List<android.app.Dialog> = ShadowDialog.getShownDialogs().filter { d ->
        var c: android.content.Context? = d.context
        while (c is android.content.ContextWrapper && c !is Activity) c = c.baseContext
        d.isShowing && c === activity
    }

    /**
     * Taps what shows [text] (the whole text), in an open dialog first, then on [activity]'s window: the Compose
     * node's nearest clickable node (its click action, else a touch at its centre), or the view's nearest clickable
     * view. Fails when nothing shows [text].
     */
    fun clickText(activity: Activity, text: String) {
        for (window in windows(activity).reversed()) {
            val composeRoots = mutableListOf<RootForTest>()
            var shown: View? = null
            fun view(v: View) {
                if (v.visibility != View.VISIBLE) return
                if (v is RootForTest) composeRoots += v
                if (shown == null && v is TextView && v.text.toString() == text) shown = v
                if (v is ViewGroup) for (i in 0 until v.childCount) view(v.getChildAt(i))
            }
            view(window)
            for (root in composeRoots) {
                fun clickable(n: SemanticsNode): SemanticsNode? {
                    var target: SemanticsNode? = n
                    while (target != null && SemanticsActions.OnClick !in target.config) target = target.parent
                    return target
                }
                fun steps(n: SemanticsNode): Int {
                    var target: SemanticsNode? = n
                    var steps = 0
                    while (target != null && SemanticsActions.OnClick !in target.config) { target = target.parent; steps++ }
                    return if (target == null) Int.MAX_VALUE else steps
                }
                // of the nodes showing [text] (e.g. a dialog's title and its button) the one nearest to a clickable node
                val shown = nodes(root).filter { n -> n.config.getOrNull(SemanticsProperties.Text)?.any { it.text == text } == true }
                val node = shown.minByOrNull { steps(it) } ?: continue
                clickable(node)?.config?.get(SemanticsActions.OnClick)?.action?.invoke() ?: touch(root, node)
                waitUntil(1) { true }
                return
            }
            shown?.let { v ->
                var target: View? = v
                while (target != null && !target.isClickable) target = target.parent as? View
                (target ?: v).performClick()
                waitUntil(1) { true }
                return
            }
        }
        throw AssertionError("nothing shows \"$text\"; the screen shows ${screenText(activity)}")
    }

    // ---- a signed-in cashier ----

    const val MAIN = "com.fensaren.orderpin.main.ui.MainActivity"
    const val LOGIN = "com.fensaren.module_login.ui.LoginActivity"

    /** What the app checks permissions against (and "login", which the login itself needs). */
    val PERMISSIONS = listOf(
        "login", "abnormal_order", "add_customer_in_sale", "all_completed_order_view", "all_ongoing_order_view",
        "all_transaction_view", "cancel_order", "cancel_product", "cash_checkout", "cash_drawer_manage",
        "change_payment_method", "check_out", "end_of_day", "exempt_tax", "order_discount", "place_order", "refund",
        "settlement", "shift_manage", "special_discount", "tips", "to_normal_order", "view_company_data",
        "view_ongoing_shifts", "view_online_order", "view_recent_order", "view_table",
    )

    /** The shop [signIn] signs in to (a paid one, a year left), in the stand-in from the first [signIn] on. */
    val shop: ShopRecord by lazy {
        LoginEndpoints.addShop(backend, ShopRecord("3901", "Start Diner", "2901")).also {
            val now = System.currentTimeMillis()
            SubscriptionEndpoints.setShopVersion(backend, it.shopId, "pro", "active", now - 86_400_000L, now + 365 * 86_400_000L)
        }
    }

    /** The cashier [signIn] signs in as: every permission in [PERMISSIONS], PIN "1234". */
    val cashier: UserRecord by lazy {
        LoginEndpoints.addUser(
            backend,
            UserRecord("4901", "cashier@start.test", "start-2024", shop.shopId, "Sam", "shop_owner",
                PERMISSIONS.toMutableList(), pinCode = "1234"),
        )
    }

    /**
     * Signs [cashier] in through the real login page (account and password, as a person does) and returns the
     * main screen the app starts then, created, started and resumed. Call [rebind] first.
     */
    fun signIn(): Activity = signIn(cashier)

    /** As [signIn], as [user] (a user the test added to the stand-in, e.g. of a shop with PIN login). */
    fun signIn(user: UserRecord): Activity {
        val login = start(Intent().setClassName(app, LOGIN))
        waitUntil(1) { false }
        type(login, user.account, user.password)
        click(login, "login")
        var main: Intent? = null
        check(waitUntil { generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.component?.className == MAIN }?.also { main = it } != null }) {
            "the login did not start the main screen; the login page shows ${screenText(login)}"
        }
        end(login)
        return start(main!!)
    }
}
