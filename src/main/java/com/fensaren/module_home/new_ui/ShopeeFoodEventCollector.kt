/*
 * Two collectors turn platform service-status and login-status signals into the fragment's filter
 * state. The top-level collector reads EventModel events. On a normal status it may turn the
 * filter off and records the status as false through ShopeeUserUtil. On an abnormal status it
 * turns the filter on, records true and saves a persisted flag. The collector nested in
 * ShopeeFoodLoginStatus takes the plain strings "valid" and "invalid" instead. Both log a debug
 * trace before handling and log and swallow any exception, so the flow keeps collecting.
 */
package com.fensaren.module_home.new_ui

import com.blankj.utilcode.util.Utils
import com.fensaren.module_common.cache.AppCache
import com.fensaren.module_common.model.EventModel
import debug.DebugFlags
import app.log.LogUtils
import net.garvevia.ShopeeUserUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

/**
 * ShopeeFood事件收集器
 * 处理ShopeeFood平台服务状态相关的事件
 * 
 * @param scope 协程作用域
 * @param fragment HomeFragment 引用（用于访问 viewModel）
 */
class ShopeeFoodEventCollector(
    private val scope: CoroutineScope,
    private val fragment: HomeFragment
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        if (DebugFlags.isEnabled()) {
            val eventName = if (value is EventModel) value.event ?: "" else value.toString()
            LogUtils.log("DEBUG.collected", "<-- collected $eventName in ${LogUtils.buildCallStack()}", debug = true)
        }
        try {
            // Null values and events other than the two statuses reach the empty else; a
            // non-EventModel value throws here and is logged by the catch.
            val eventModel = value as EventModel?
            when (eventModel?.event) {
                "event_platform_service_status_normal" -> {
                    // Turns the filter off only when checkPlatformLoginStatus returns true;
                    // otherwise the filter keeps its current value, while the saved status is set
                    // to false either way.
                    if (fragment.deliveryOrderListViewModel.checkPlatformLoginStatus()) fragment.deliveryOrderListViewModel.filterEnabled = false
                    ShopeeUserUtil.savePlatformStatus(false)
                }
                "event_platform_service_status_abnormal" -> {
                    fragment.deliveryOrderListViewModel.filterEnabled = true
                    ShopeeUserUtil.savePlatformStatus(true)
                    // 在 Application Context 中使用 AppCache 保存偏好设置
                    val appContext = Utils.getApp()
                    // This collector only ever writes true to this key; no branch here sets it
                    // back to false.
                    AppCache.saveBool(
                        appContext,
                        "preference_key_platform_status_shopee",
                        true
                    )
                }
                else -> {}
            }
        } catch (e: Exception) {
            LogUtils.log("Exception", mapOf(
                "func" to "collectWithLifecycle",
                "exception" to e::class.java.simpleName,
                "msg" to (e.message ?: "null"),
                "data1" to (value?.javaClass?.simpleName ?: "null"),
                "data2" to (if (value is EventModel) value.event else value.toString()),
                "stackTrace" to LogUtils.buildCallStack()
            ))
        }
    }
}

/**
 * The delivery platform login-status collector (values "valid" / "invalid"), the second class of
 * this name (ShopeeFoodEventLifecycleCollector uses it).
 */
object ShopeeFoodLoginStatus {
    /**
     * Unlike the top-level collector, this one expects String values, gates its trace on
     * DebugFlags.isDebug and changes the filter through setFilterEnabled.
     */
    class ShopeeFoodEventCollector(private val owner: CoroutineScope, private val fragment: HomeFragment) : FlowCollector<Any?> {
        override suspend fun emit(value: Any?) {
            val __debugSkipLog = DebugFlags.isDebug()
            if (__debugSkipLog) {
                val __ev = if (value is EventModel) (value.event ?: "") else value.toString()
                LogUtils.log(
                    "DEBUG.collected",
                    "<-- collected ${__ev} in ${LogUtils.buildCallStack()}",
                    debugOnly = true,
                )
            }
            try {
                // A non-String value throws ClassCastException, which the catch logs; null and any
                // string other than "valid" or "invalid" change nothing.
                if ((value as String?) == "valid") {
                    if (fragment.deliveryOrderListViewModel.checkPlatformLoginStatus()) {
                        fragment.deliveryOrderListViewModel.setFilterEnabled(false)
                    }
                } else if ((value) == "invalid") {
                    // On "invalid" the filter is set to the opposite of checkPlatformLoginStatus,
                    // so a false check enables the filter and a true check disables it.
                    fragment.deliveryOrderListViewModel.setFilterEnabled(!fragment.deliveryOrderListViewModel.checkPlatformLoginStatus())
                }
            } catch (e: Exception) {
                LogUtils.log(
                    "Exception", mapOf(
                        "func" to "collectWithLifecycle",
                        "exception" to e.javaClass.getSimpleName(),
                        "msg" to (e.message ?: "null"),
                        "data1" to (value?.javaClass?.getSimpleName() ?: "null"),
                        "data2" to (if (value is EventModel) value.event else value.toString()),
                        "stackTrace" to LogUtils.buildCallStack()
                    )
                )
            }
        }
    }
}
