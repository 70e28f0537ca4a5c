/*
 * Base activity that gives each subclass a language-wrapped context, screen density handling and a
 * light status bar, and manages secondary-display presentations and coroutine jobs over the
 * activity's life. Language is applied in attachBaseContext and applied again on resume and on
 * configuration change. Density is set up in onCreate and applied again on every getResources
 * call. initPresentation records presentations in presentations, and onDestroy dismisses them.
 * finish cancels the jobs in coroutineJobs and chooses the exit transition from exitAnimClose;
 * onDestroy does not touch those jobs.
 */
package com.fensaren.module_common.ui.base

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ContextThemeWrapper
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ComposeView
import com.blankj.utilcode.util.LanguageUtils
import com.blankj.utilcode.util.PermissionUtils
import com.blankj.utilcode.util.BarUtils
import com.fensaren.hardware.screen2.DisplaySetting
import com.fensaren.hardware.screen2.HelpHandPresentation
import com.alibaba.android.arouter.launcher.ARouter
import com.fensaren.module_common.R
import app.common.util.ScreenAdapter
import app.common.util.ToastHelper
import kotlinx.coroutines.Job

abstract class BaseActivity : AppCompatActivity() {

    /**
     * Nulls are allowed here and are skipped when dismissing, and dismissing leaves every entry in
     * the list.
     */
    var presentations = mutableListOf<HelpHandPresentation?>()
    /**
     * Subclasses add their own jobs here; finish cancels the active ones and empties the list.
     */
    val coroutineJobs = mutableListOf<Job>()

    /**
     * 是否在退出时使用无动画转场。默认 true。
     *
     * 需要系统默认过渡动画的子类调用 [setExitAnimClose] (false) 以保留动画。
     */
    private var exitAnimClose = true

    /**
     * 决定 [finish] 时是否使用无动画退出覆盖。
     * @param value 如需系统默认动画则传 false；default true = 静默退出。
     */
    open fun setExitAnimClose(value: Boolean = true) {
        exitAnimClose = value
    }

    open fun setStatusBarTransparent() {
        BarUtils.setStatusBarLightMode(this, true)
    }

    override fun attachBaseContext(newBase: Context) {
        val language = LanguageUtils.attachBaseContext(newBase)

        // Captured before wrapping so that the override below can copy the language configuration
        // into whatever AppCompat passes in.
        val configuration = language.resources.configuration
        // Keeps the language configuration when AppCompat applies its override configuration
        val wrappedContext = object : ContextThemeWrapper(language, R.style.Theme_OrderPin) {
            override fun applyOverrideConfiguration(overrideConfiguration: Configuration?) {
                // setTo replaces every field of AppCompat's override with the captured
                // configuration, not only the locale.
                overrideConfiguration?.setTo(configuration)
                super.applyOverrideConfiguration(overrideConfiguration)
            }
        }
        super.attachBaseContext(wrappedContext)
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Forward-delete presses are consumed here and never reach the window's views.
        if (event?.keyCode == KeyEvent.KEYCODE_FORWARD_DEL)
            return true
        return super.dispatchKeyEvent(event)
    }

    override fun finish() {
        // Cancel any in-flight coroutine jobs launched by the subclass before
        // teardown begins.
        coroutineJobs.forEach { if (it.isActive) it.cancel() }
        coroutineJobs.clear()
        // no_anim is given for both enter and exit, so while exitAnimClose is true the finish
        // shows no transition.
        if (exitAnimClose) overridePendingTransition(R.anim.no_anim, R.anim.no_anim)
        super.finish()
    }

    fun dismissPresentations() {
        presentations.forEach { it?.dismiss() }
    }

    override fun getResources(): Resources {
        val res = super.getResources()
        // ScreenAdapter.applyDensity runs on every resources lookup before the resources are
        // returned.
        ScreenAdapter.applyDensity(res)
        return super.getResources()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        LanguageUtils.attachBaseContext(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
            WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
        )
        ScreenAdapter.checkLargeScreen(this)
        ScreenAdapter.adjustDensity(this)
        // ARouter fills this activity's annotated fields from its routed extras, after
        // super.onCreate has run.
        ARouter.getInstance().inject(this)
        setStatusBarTransparent()
    }

    override fun onDestroy() {
        ToastHelper.cancelToast()
        // Presentations are dismissed before super.onDestroy, while the activity is still alive.
        dismissPresentations()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        LanguageUtils.attachBaseContext(this)
    }

    fun initPresentation(
        displayId: Int,
        displaySetting: DisplaySetting? = null,
        screen2View: @Composable () -> Unit,
    ) {
        // If overlay permission is denied, nothing is shown and nothing is recorded.
        PermissionUtils.requestDrawOverlays(object : PermissionUtils.SimpleCallback {
            override fun onGranted() {
                // Example: if a presentation for display 1 is already listed, a call with 1 just
                // shows it again and ignores screen2View. A call with 2 builds, fills and shows a
                // new one.
                val currentPresentation = presentations.filter { it?.displayId == displayId }
                    .takeIf { it.isNotEmpty() }
                    ?.get(0)?.apply { show() } ?: HelpHandPresentation().apply {
                    addPresentation(this@BaseActivity, displayId, displaySetting)
                    LayoutInflater.from(this@BaseActivity)
                        .inflate(R.layout.layout_screen2, null).apply {
                            val composeView = findViewById<ComposeView>(R.id.compose_view)
                            presentation?.setContentView(this)
                            composeView?.setContent { screen2View() }
                        }
                    show()
                }
                // The membership check stops a reused presentation from being listed twice, so in
                // the example only display 2 grows the list from one entry to two.
                if (currentPresentation !in presentations) presentations.add(currentPresentation)
            }

            override fun onDenied() {
            }
        })
    }

    /** initPresentation with the display id named display, as some screens call it. */
    fun initPresentation(
        display: Int?,
        displaySetting: DisplaySetting? = null,
        screen2View: @Composable () -> Unit,
    ) {
        // A null display makes this call do nothing.
        if (display != null) initPresentation(displayId = display, displaySetting = displaySetting, screen2View = screen2View)
    }

    /** initPresentation with the display setting named ds, given first, as some screens call it. */
    fun initPresentation(
        ds: DisplaySetting?,
        displayId: Int,
        screen2View: @Composable () -> Unit,
    ) {
        // Forwards the same arguments in the named order; its behaviour is identical to the main
        // overload.
        initPresentation(displayId = displayId, displaySetting = ds, screen2View = screen2View)
    }
}
