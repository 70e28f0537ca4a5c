/*
 * Base Fragment that shows subclass Compose content inside a ComposeView and turns repeat resumes
 * into onRefresh calls. onCreate registers a lifecycle logger and then calls onInitialize.
 * onCreateView builds the view, then calls onViewReady and collectEvents before returning it.
 * collectEvents listens to ToastManager.eventFlow in the view lifecycle scope, where one event
 * reruns onResume and another sets firstResume back to true. onResume, which also runs when the
 * fragment is unhidden, skips refreshing while firstResume is true and calls onRefresh otherwise.
 */
package com.fensaren.module_common.ui.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.lifecycleScope
import app.common.ui.ToastManager
import app.common.util.ToastHelper
import app.log.LogUtils
import com.fensaren.module_common.ext.logLifecycle
import com.fensaren.module_common.model.EventModel
import debug.DebugFlags
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

/**
 * 统一 Fragment，手动管理生命周期
 */
abstract class BaseFragment : Fragment() {

    /** 生命周期监听 */
    private val lifecycleObserver = LifecycleEventObserver { _, event ->
        logLifecycle(event.name)
    }

    /** 用于控制第一次 onResume */
    var firstResume = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 添加生命周期监听
        lifecycle.addObserver(lifecycleObserver)
        // 初始化回调
        onInitialize()
    }

    // ======================================================================
    // 核心：手动 view 渲染（等同于 setContent）
    // ======================================================================

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val context = requireContext()
        val composeView = ComposeView(context)

        composeView.setContent {
            Content()
        }
        // Both hooks run before the view is returned; viewLifecycleOwner already exists while
        // onCreateView runs, so collectEvents can use it here.
        onViewReady()
        collectEvents()
        return composeView
    }

    /**
     * 子类实现 Compose 内容
     */
    @Composable
    abstract fun Content()

    // ======================================================================
    // 生命周期
    // ======================================================================

    open fun onInitialize() {}

    open fun onViewReady() {}
    open fun collectEvents() {
        val flow = ToastManager.eventFlow
        val lifecycle = viewLifecycleOwner
        // The view lifecycle scope cancels this collector when the view is destroyed, so a
        // recreated view gets one fresh collector instead of adding another.
        lifecycle.lifecycleScope.launch {
            flow
                .collect { data ->
                    if (DebugFlags.isDebug()) {
                        val detail: String = when (data) {
                            is EventModel -> data.event ?: ""
                            else -> "$data"
                        }
                        LogUtils.log("DEBUG.collected", "<-- collected $detail in ${LogUtils.buildCallStack()}", debugOnly = true)
                    }

                    try {
                        // Calling onResume here goes through the firstResume check: if the flag is
                        // false it calls onRefresh, and if it is true it only clears the flag.
                        if (data.event == "main_event_refresh_shop") {
                            onResume()
                        }

                        // Setting the flag again means the next resume, whether from the system,
                        // an unhide or the refresh event, is skipped instead of calling onRefresh.
                        if(data.event == "main_event_reset_first_resume") {
                            firstResume = true
                        }

                    } catch (e: Exception) {
                        // An error while handling one event is logged with its type, message and
                        // call stack, and the collector keeps running for later events.
                        LogUtils.log("Exception", mapOf(
                            "func" to "collectWithLifecycle",
                            "exception" to e.javaClass.simpleName,
                            "msg" to (e.message ?: "null"),
                            "data1" to (data?.javaClass?.simpleName ?: "null"),
                            "data2" to (if (data is EventModel) data.event else "$data"),
                            "stackTrace" to LogUtils.buildCallStack(),
                        ))
                    }
                }
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Showing a hidden fragment does not call onResume on its own, so it is called here to run
        // the same skip-or-refresh logic.
        if (!hidden) {
            onResume()
        }
    }

    override fun onResume() {
        super.onResume()
        // 略过第一次的resume
        if (firstResume) {
            firstResume = false
        } else {
            onRefresh()
        }
    }

    /**
     * 非首次 onResume 时回调
     */
    open fun onRefresh() {}

    override fun setArguments(args: Bundle?) {
        try {
            super.setArguments(args)
        }catch (e : Exception) {

        }
    }

    override fun onDestroy() {
        // 移除监听
        lifecycle.removeObserver(lifecycleObserver)
        super.onDestroy()
    }

	override fun onDestroyView() {
		// Called on every view teardown, before the base class destroys the view.
		ToastHelper.cancelToast()
		super.onDestroyView()
	}
}
