package com.fensaren.module_common.ext

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

/**
 * Collects this flow in [owner]'s lifecycle scope until the owner is destroyed. Each value runs
 * [block]; a failing block is logged and collection goes on (see CollectWithLifecycleCollector).
 */
@Suppress("UNCHECKED_CAST")
fun <T> Flow<T>.collectWithLifecycle(owner: LifecycleOwner, block: suspend CoroutineScope.(T) -> Unit): Job =
    owner.lifecycleScope.launch {
        collectWithLifecycleBody(this@collectWithLifecycle as Flow<Any>, block as suspend CoroutineScope.(Any) -> Unit)
    }
