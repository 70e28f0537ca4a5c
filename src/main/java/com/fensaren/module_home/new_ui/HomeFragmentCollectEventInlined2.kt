/*
 * Suspends while collecting the given flow to completion, passing each emitted value to a new
 * collector built with the scope and fragment.
 */
package com.fensaren.module_home.new_ui

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

class HomeFragmentCollectEventInlined2(
    private val flow: Flow<Any?>,
    private val fragment: HomeFragment
) {
    suspend fun invoke(coroutineScope: CoroutineScope) {
        flow.collect(HomeFragmentCollectEventInlined2Collector(coroutineScope, fragment))
    }
}
