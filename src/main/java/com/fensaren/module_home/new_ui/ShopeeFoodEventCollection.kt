/*
 * Wraps a flow so that invoking it with a scope collects every emitted value through the top-level
 * ShopeeFoodEventCollector bound to the fragment.
 */
package com.fensaren.module_home.new_ui

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

/**
 * ShopeeFood事件收集
 * 处理ShopeeFood平台服务状态相关的事件
 */
class ShopeeFoodEventCollection(
    private val flow: Flow<Any?>,
    private val fragment: HomeFragment
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        this.flow.collect(ShopeeFoodEventCollector(scope, fragment))
    }
}
