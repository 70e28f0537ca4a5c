/*
 * Starts the app by loading two log filters into LogUtils and then waiting for AppConfigStore to
 * report a result. Each filter is read as JSON from CacheStore. An empty or unparseable value
 * falls back to a LogFilter built from zeros and an empty list, and is logged as an exception only
 * when its key appears in getCacheKeys(). A separate coroutine collects config updates: "success"
 * calls goNext, which either opens login or refreshes info and tracks a click, and "failure" shows
 * an error toast.
 */
package com.fensaren.orderpin.splash

import analytics.AnalyticsTracker
import android.annotation.SuppressLint
import android.os.Bundle
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import login.LoginService
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.Utils
import com.fensaren.module_common.model.EventModel
import com.fensaren.orderpin.R
import com.fensaren.project_common.cache.CacheStore
import com.fensaren.project_common.cache.getCacheKeys
import com.fensaren.project_common.log.LogFilter
import config.AppConfigStore
import config.DebugFlags
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.launch
import app.log.LogUtils
import login.nav.LoginNavigator
import app.common.util.ToastHelper

@SuppressLint("CustomSplashScreen")
@AndroidEntryPoint
class SplashActivity : Hilt_SplashActivity() {
    private val viewModel: SplashViewModel by viewModels()
    @Inject
    lateinit var loginService: LoginService

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // This block waits until the lifecycle reaches at least CREATED. It runs once, and only
        // sets LogUtils.netFilter and LogUtils.logFilter.
        lifecycleScope.launchWhenCreated {

            val application = Utils.getApp()
            
            val netKey = DebugFlags.netLogFilterKey()
            val netDefault = LogFilter(0, 0, ArrayList())
            // The "" default means that a missing entry and an empty stored string both take the
            // empty branch below.
            val netCached = CacheStore.getString(application, netKey, "")
            val netModel = if (StringUtils.isEmpty(netCached)) {
                // Only a key listed in getCacheKeys() is treated as an expected entry, so only its
                // absence is logged. For any other key, the default is used without a log entry.
                if (netKey in getCacheKeys()) {
                    LogUtils.log(
                        "Exception", mapOf(
                            "func" to "getModel",
                            "key" to netKey,
                            "stackTrace" to LogUtils.buildCallStack(),
                        )
                    )
                }
                netDefault
            } else try {
                GsonUtils.fromJson(netCached, LogFilter::class.java)
            } catch (e: Exception) {
                if (netKey in getCacheKeys()) {
                    LogUtils.log(
                        "Exception", mapOf(
                            "func" to "getModel",
                            "key" to netKey,
                            "errName" to e::class.java.simpleName,
                            "errMsg" to e.message,
                            "stackTrace" to LogUtils.buildCallStack(),
                        )
                    )
                }
                netDefault
            }
            // fromJson can yield null, for example when the cached text is the JSON literal null,
            // so a fresh default filter is substituted.
            val netFilterModel = netModel ?: LogFilter(0, 0, ArrayList())
            LogUtils.netFilter = netFilterModel
            
            
            // The file-log filter goes through the same read, check and fallback steps as the
            // network filter above, but uses its own key and writes LogUtils.logFilter.
            val logKey = DebugFlags.fileLogFilterKey()
            val logDefault = LogFilter(0, 0, ArrayList())
            val logCached = CacheStore.getString(application, logKey, "")
            val logModel = if (StringUtils.isEmpty(logCached)) {
                if (logKey in getCacheKeys()) {
                    LogUtils.log(
                        "Exception", mapOf(
                            "func" to "getModel",
                            "key" to logKey,
                            "stackTrace" to LogUtils.buildCallStack(),
                        )
                    )
                }
                logDefault
            } else try {
                GsonUtils.fromJson(logCached, LogFilter::class.java)
            } catch (e: Exception) {
                if (logKey in getCacheKeys()) {
                    LogUtils.log(
                        "Exception", mapOf(
                            "func" to "getModel",
                            "key" to logKey,
                            "errName" to e::class.java.simpleName,
                            "errMsg" to e.message,
                            "stackTrace" to LogUtils.buildCallStack(),
                        )
                    )
                }
                logDefault
            }
            val logFilterModel = logModel ?: LogFilter(0, 0, ArrayList())
            LogUtils.logFilter = logFilterModel
            
            
        }
        
        // Collection keeps running for every emitted state until lifecycleScope is cancelled when
        // the activity is destroyed.
        lifecycleScope.launch {
            AppConfigStore.updates().collect { state ->
                // Untyped view of the collected value for the log entries
                val data: Any? = state
                // force = true appears to bypass the filters just loaded, so this debug trace is
                // still written when they would exclude it.
                if (DebugFlags.isDebug()) {
                    LogUtils.log(
                        "DEBUG.collected", "<-- collected ${
                            when (data) {
                                is EventModel -> data.event ?: ""
                                else -> data.toString()
                            }
                        } in ${LogUtils.buildCallStack()}", force = true
                    )
                }
                try {
                    // Any state other than "success" or "failure" is ignored. Exceptions from
                    // goNext or the toast are logged with the collected value's class and text,
                    // and collection continues.
                    when (state) {
                        "success" -> goNext()
                        "failure" -> ToastHelper.showErrorRes(R.string.common_fail)
                    }
                } catch (e: Exception) {
                    LogUtils.log(
                        "Exception", mapOf(
                            "func" to "collectWithLifecycle",
                            "exception" to e::class.java.simpleName,
                            "msg" to (e.message ?: "null"),
                            "data1" to (data?.let { it::class.java.simpleName } ?: "null"),
                            "data2" to (if (data is EventModel) data.event else data.toString()),
                            "stackTrace" to LogUtils.buildCallStack(),
                        )
                    )
                }
            }
        }
    }

    /**
     * Pin-login support takes precedence: it sends the user to login even when loginService
     * reports them logged in. Only a logged-in user without pin-login support reaches the info
     * update and click tracking.
     */
    private suspend fun goNext() {
        if (viewModel.isSupportPinLogin()) {
            LoginNavigator.navigateToLogin()
            finish()
            return
        }
        if (!loginService.isLoggedIn()) {
            LoginNavigator.navigateToLogin()
            finish()
            return
        }
        // This is a suspending call, so tracking and finish run only after updateInfo returns.
        viewModel.updateInfo()
        AnalyticsTracker.trackClick()
        finish()
    }
}
