/*
 * Reacts to values from a flow by switching on the event string of each EventModel, then either
 * writing into the fragment's view models or calling DeliveryNavigator. PlatformEventCollection
 * feeds values here one at a time through emit. The state it changes lives in the fragment's
 * deliveryOrderListViewModel, deliveryAccountViewModel and homeViewModel, plus one persisted
 * boolean in AppCache. An exception inside the dispatch is logged and swallowed, so collection
 * goes on with the next value.
 */
package com.fensaren.module_home.new_ui

import com.blankj.utilcode.util.Utils
import com.fensaren.module_common.cache.AppCache
import com.fensaren.module_common.model.EventModel
import debug.DebugFlags
import app.delivery.navigation.DeliveryNavigator
import app.log.LogUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

/**
 * 平台事件收集器
 * 处理平台相关的事件
 * 
 * @param scope 协程作用域
 * @param fragment HomeFragment 引用（用于访问 viewModel）
 */
class PlatformEventCollector(
    private val scope: CoroutineScope,
    private val fragment: HomeFragment
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        // The debug trace runs before the try block, so it also logs values that later fail the
        // cast; an EventModel with a null event is shown with an empty name.
        if (DebugFlags.isEnabled()) {
            val eventName = if (value is EventModel) value.event ?: "" else value.toString()
            LogUtils.log("DEBUG.collected", "<-- collected $eventName in ${LogUtils.buildCallStack()}", debug = true)
        }
        try {
            // A non-null value that is not an EventModel throws ClassCastException here, which the
            // catch below logs; a null value or a null event returns without doing anything.
            val eventModel = value as EventModel?
            val event = eventModel?.event ?: return
            
            // Event strings not listed below fall into the empty else branch and are ignored.
            when (event) {
                "event_merchant_id_not_equal_show" -> fragment.deliveryOrderListViewModel.pagingEnabled().value = true
                "event_show_login_tips" -> fragment.deliveryOrderListViewModel.filterEnabled = true
                "event_delete_account_login_tips_show" -> 
                    fragment.deliveryOrderListViewModel.filterEnabled = !fragment.deliveryOrderListViewModel.checkPlatformLoginStatus()
                "event_platform_status_error" -> 
                    eventModel.data?.let { DeliveryNavigator.navigateToPlatformServiceStatus(it.toString()) }
                "event_open_account_list_dialog" -> 
                    fragment.deliveryAccountViewModel.accountListDialogVisible().value = true
                "event_show_platform_list_dialog" -> {
                    DeliveryNavigator.navigateToLoginWithoutShops()
                }
                "event_finish_delivery_login_activity" -> {
                    // The login-finished case only acts while the delivery login flag is true, and
                    // it clears the flag first, so a repeat of the event does nothing.
                    if (fragment.homeViewModel.deliveryLoginShowing().value) {
                        fragment.homeViewModel.deliveryLoginShowing().value = false
                        // 在 Application Context 中使用 AppCache 读取偏好设置
                        val appContext = Utils.getApp()
                        // The default of true makes a missing key count as the first time, and
                        // saving false right after limits loadingMore to one run: the first event
                        // reads true and writes false, and later events read false and skip.
                        if (AppCache.getBool(
                                appContext,
                                "preference_key_1st_delivery_login_dialog_v2",
                                true
                            )
                        ) {
                            AppCache.saveBool(
                                Utils.getApp(),
                                "preference_key_1st_delivery_login_dialog_v2",
                                false
                            )
                            fragment.deliveryOrderListViewModel.loadingMore = true
                        }
                    }
                }
                "event_to_login" -> DeliveryNavigator.navigateToPlatformLogin(eventModel.data.toString())
                else -> {}
            }
        } catch (e: Exception) {
            // Logs the exception type, its message, the value's class and its event name or string
            // form instead of rethrowing, so one bad value does not end the collection.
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
