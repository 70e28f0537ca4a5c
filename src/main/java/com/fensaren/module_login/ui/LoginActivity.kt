/*
 * Hosts the Compose login page and turns the login view model's one-off events into user feedback.
 * onCreate attaches the view model as a lifecycle observer, resets its stage, starts the page and
 * then begins collecting its events flow in lifecycleScope. Each collected event name is matched
 * to an error toast, or to an auth reset and an analytics click for successful logins. Back
 * presses go through a cached auto batch settlement setting before navigating back.
 */
package com.fensaren.module_login.ui

import android.graphics.Color
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.core.view.WindowCompat
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import com.alibaba.android.arouter.facade.annotation.Route
import com.blankj.utilcode.util.BarUtils
import com.google.accompanist.insets.ProvideWindowInsets
import com.fensaren.module_common.model.EventModel
import com.fensaren.module_login.LoginViewModel
import com.fensaren.module_login.R
import com.fensaren.project_common.net.AuthManager
import dagger.hilt.android.AndroidEntryPoint
import app.common.util.ToastHelper
import app.datacache.DataCacheUtil
import app.log.LogUtils
import analytics.AnalyticsTracker
import debug.DebugFlags
import ext.isTrue
import kotlinx.coroutines.launch

@AndroidEntryPoint
@Route(path = "/module_login/login_page")
class LoginActivity : Hilt_LoginActivity() {

    val viewModel: LoginViewModel by viewModels()

    override fun setStatusBarTransparent() {
        BarUtils.setStatusBarColor(this, Color.parseColor("#00000000"))
        BarUtils.setStatusBarLightMode(this, false)
    }

    /**
     * The cached setting is read in a coroutine, so super.onBackPressed runs later, not during
     * this call. It runs only when the setting's enable flag is not true. Otherwise the press is
     * swallowed and the user stays on the page.
     */
    override fun onBackPressed() {
        viewModel.viewModelScope.launch {
            val autoLaunchBatchDocSettlement = DataCacheUtil.fetchAutoBatchSettlement()
            if(!autoLaunchBatchDocSettlement?.enable.isTrue()) {
                super.onBackPressed()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The view model is registered as a lifecycle observer before resetStage and initPage, so
        // it is attached before any page setup it performs.
        lifecycle.addObserver(viewModel)
        viewModel.resetStage()
        // Turning off decor fitting lets content draw edge to edge behind the system bars.
        // ProvideWindowInsets below exposes the insets so the Compose page can pad itself, with
        // inset animations enabled.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        viewModel.initPage()

        setContent {
            ProvideWindowInsets(windowInsetsAnimationsEnabled = true) {
                LoginPage()
            }
        }

        // Collection starts only after the content is set. The collecting coroutine runs in
        // lifecycleScope, so it ends when the activity is destroyed.
        collectLoginEvent()
    }

    fun collectLoginEvent() {
        val events = viewModel.events
        lifecycleScope.launch {
            events.collect {
                // In debug builds every collected item is logged with its event name, or its
                // toString for non-EventModel items, plus a call stack.
                if (DebugFlags.isDebug()) {
                    LogUtils.log(
                        tag = "DEBUG.collected",
                        msg = "<-- collected ${if (it is EventModel) it.event ?: "" else it.toString()} in ${
                            LogUtils.buildCallStack()
                        }",
                        printType = true
                    )
                }
                try {
                    // A null item is skipped without a toast. A non-null one is dispatched on its
                    // event string.
                    it?.let { model ->
                        when (model.event) {
                            "operation_too_frequent" -> ToastHelper.showErrorRes(R.string.login_operation_too_frequent)
                            "event_login_pin_will_logout1" -> ToastHelper.showErrorRes(R.string.pin_login_will_logout1)
                            "event_login_pin_will_logout2" -> ToastHelper.showErrorRes(R.string.pin_login_will_logout2)
                            "account_unavailable" -> ToastHelper.showErrorRes(R.string.login_account_unavailable)
                            "user_no_permission" -> ToastHelper.showErrorRes(R.string.user_no_permission)
                            "login_success" -> {
                                // After a successful login the stored auth is reset before the
                                // login click is tracked.
                                AuthManager.resetAuth()
                                AnalyticsTracker.trackClick(element = "login")
                            }
                            "event_login_pin_auto_logout" -> ToastHelper.showErrorRes(R.string.pin_login_auto_logout)
                            "incorrect_account" -> ToastHelper.showErrorRes(R.string.login_incorrect_account_password)
                            "event_login_open_shift" -> {
                                // Opening a shift counts as a login click for analytics but shows
                                // no toast.
                                AnalyticsTracker.trackClick(element = "login")
                            }
                            "store_no_pos" -> ToastHelper.showErrorRes(R.string.login_store_no_pos)
                            "account_not_exist" -> ToastHelper.showErrorRes(R.string.login_error_account_not_exist_tips)
                            "event_login_pin_code_invalid" -> ToastHelper.showErrorRes(R.string.pin_code_invalid)
                            else -> {
                                // Any event name not listed above, including a null event, shows
                                // the generic unknown-error toast.
                                ToastHelper.showUnknownError()
                            }
                        }
                    }
                } catch (ex: Exception) {
                    // A failing event is logged instead of cancelling the collection
                    LogUtils.log(
                        tag = "Exception",
                        msg = mapOf(
                            "func" to "collectWithLifecycle",
                            "exception" to ex.javaClass.simpleName,
                            "msg" to (ex.message ?: "null"),
                            "data1" to (it?.javaClass?.simpleName ?: "null"),
                            "data2" to (if (it is EventModel) it.event else it.toString()),
                            "stackTrace" to LogUtils.buildCallStack()
                        )
                    )
                }
            }
        }
    }
}
