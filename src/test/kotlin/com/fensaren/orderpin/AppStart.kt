package com.fensaren.orderpin

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.test.core.app.ApplicationProvider
import app.router.RouteTables
import backend.BackendServer
import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.Utils
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.ProxySelector
import java.net.SocketAddress
import java.net.URI
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.junit.AssumptionViolatedException
import org.junit.runners.model.FrameworkMethod
import org.junit.runners.model.Statement
import org.robolectric.shadows.ShadowDialog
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
        Utils.init(app)
        listOf(ARouter::class.java, Class.forName("com.alibaba.android.arouter.launcher._ARouter")).forEach { type ->
            type.getDeclaredField("hasInit").apply { isAccessible = true }.setBoolean(null, false)
        }
        RouteTables.register()
        ARouter.init(app)
    }

    /** Runs the main looper (and its clock) until [done] holds or [seconds] have passed. */
    fun waitUntil(seconds: Long = 20, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + seconds * 1000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (done()) return true
            Thread.sleep(20)
        }
        return done()
    }

    /** The next activity the app asked to start, if any. */
    fun nextStarted(): Intent? = shadowOf(app).nextStartedActivity

    /** The launcher's activity, created, started and resumed. */
    fun launch(): Activity {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        return start(intent)
    }

    @Suppress("UNCHECKED_CAST")
    fun start(intent: Intent): Activity {
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(type, intent).setup().get()
    }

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
        ShadowDialog.getShownDialogs().filter { it.isShowing }.forEach { d -> d.window?.decorView?.let { view(it) } }
        ShadowToast.getTextOfLatestToast()?.let { out += "(toast) $it" }
        return out.filter { it.isNotBlank() }
    }

    /** The Compose nodes of [activity]'s screen, depth first. */
    fun nodes(activity: Activity): List<SemanticsNode> {
        val out = mutableListOf<SemanticsNode>()
        fun node(n: SemanticsNode) { out += n; n.children.forEach { node(it) } }
        fun view(v: View) {
            if (v is RootForTest) node(v.semanticsOwner.unmergedRootSemanticsNode)
            if (v is ViewGroup) for (i in 0 until v.childCount) view(v.getChildAt(i))
        }
        view(activity.window.decorView)
        return out
    }

    /** Types [texts] into the screen's text fields, in their order. */
    fun type(activity: Activity, vararg texts: String) {
        nodes(activity).filter { SemanticsActions.SetText in it.config }.zip(texts).forEach { (field, text) ->
            field.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(text))
        }
        waitUntil(1) { false }
    }

    /** Clicks the node tagged [tag] (or the first clickable inside it). */
    fun click(activity: Activity, tag: String) {
        val tagged = nodes(activity).first { it.config.getOrNull(SemanticsProperties.TestTag) == tag }
        fun clickable(n: SemanticsNode): SemanticsNode? =
            if (SemanticsActions.OnClick in n.config) n else n.children.firstNotNullOfOrNull { clickable(it) }
        clickable(tagged)!!.config[SemanticsActions.OnClick].action!!.invoke()
    }
}
