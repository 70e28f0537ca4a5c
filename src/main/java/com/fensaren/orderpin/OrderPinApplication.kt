/*
 * Sets up process-wide services when the app starts. attachBaseContext installs MultiDex first.
 * onCreate then enlarges the SQLite cursor window, starts Firebase Crashlytics, and wires activity
 * tracking and the router. It also loads config, mutes logging, starts the SDK, installs a crash
 * handler outside dev builds, and starts auto-print subscription. Hilt injects autoPrintManager
 * during super.onCreate, so it is used only after that call.
 */
package com.fensaren.orderpin

import app.log.LogUtils
import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.database.CursorWindow
import androidx.multidex.MultiDex
import com.blankj.utilcode.util.DeviceUtils
import com.google.firebase.FirebaseApp
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import com.fensaren.orderpin.print.AutoPrintManager
import config.AppConfigStore
import dagger.hilt.android.HiltAndroidApp
import javax.inject.Inject
import app.lifecycle.AppStateTracker
import app.router.RouteTables
import logging.LogTree
import logging.Logger
import navigation.ActivityRegistry
import router.Router
import sdk.SdkClient
import app.util.FlavorUtil

@HiltAndroidApp
class OrderPinApplication : Hilt_OrderPinApplication() {

    @Inject
    lateinit var autoPrintManager: AutoPrintManager

    @SuppressLint("DiscouragedPrivateApi")
    fun increaseCursorWindowSize() {
        try {
            // 通过反射将 CursorWindow 缓冲区增大到 8MB
            val mCursorWindowSize = CursorWindow::class.java.getDeclaredField("sCursorWindowSize")
            mCursorWindowSize.isAccessible = true
            mCursorWindowSize[null] = 8 * 1024 * 1024
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun initFirebase() {
        // crash
        FirebaseApp.initializeApp(this)
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true)
        // Tags every crash report with the device's unique id.
        FirebaseCrashlytics.getInstance().setCustomKey("device_id", DeviceUtils.getUniqueDeviceId())
    }

    override fun onCreate() {
        super.onCreate()
        increaseCursorWindowSize()
        initFirebase()
        AppStateTracker.registerActivityTracking(this)
        // Router debug mode and log printing are only switched on in dev builds.
        if (FlavorUtil.isDevBuild()) {
            Router.enableDebug()
            Router.printLogs()
        }
        // Route tables are registered before Router.init.
        RouteTables.register()
        Router.init(this)
        AppConfigStore.fetch()
        initLogging()
        SdkClient.init(this, "YOUR_APP_KEY")
        // Outside dev builds, every uncaught exception is routed to reportCrash.
        if (!FlavorUtil.isDevBuild()) {
            Thread.setDefaultUncaughtExceptionHandler { t: Thread, e: Throwable? ->
                reportCrash(
                    t,
                    e!!
                )
            }
        }
        // autoPrintManager is injected by this point, because super.onCreate has already run.
        autoPrintManager.startSubscribe()
        ActivityRegistry.setMainActivityClassName("com.fensaren.orderpin.main.ui.MainActivity")
    }

    private fun reportCrash(t: Thread, e: Throwable) {
        // flush = true pushes the crash event out right away, while the process may be about to
        // die. The stack frames are joined one per line.
        LogUtils.logEvent(
            "Crash", mapOf(
                "exception" to e.toString(),
                "stacktrace" to e.stackTrace.joinToString(separator = "\n")
            ),
            flush = true
        )
        // Crashlytics failures are swallowed so reporting cannot throw from inside the crash
        // handler.
        try {
            Firebase.crashlytics.recordException(e)
        } catch (ignore: Exception) {
        }
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Runs before onCreate, so classes in secondary dex files can load during startup.
        MultiDex.install(base)
    }

    private fun initLogging() {
        // LogDisabledTree rejects every priority, so nothing planted through Logger is output. The
        // blankj LogUtils switch is turned off too.
        Logger.plant(LogDisabledTree())
        com.blankj.utilcode.util.LogUtils.getConfig().setLogSwitch(false)
    }

    private class LogDisabledTree : LogTree() {
        override fun isLoggable(priority: Int, tag: String?): Boolean {
            return false
        }
    }
}
