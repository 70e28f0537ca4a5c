/*
 * Wraps a flow so that invoking it with a scope collects every emitted value through a
 * PlatformEventCollector bound to the fragment.
 */
package com.fensaren.module_home.new_ui

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

/**
 * 平台事件收集
 * 处理平台相关的事件（merchant、login、platform等）
 */
class PlatformEventCollection(
    private val flow: Flow<Any?>,
    private val fragment: HomeFragment
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        this.flow.collect(PlatformEventCollector(scope, fragment))
    }
}
