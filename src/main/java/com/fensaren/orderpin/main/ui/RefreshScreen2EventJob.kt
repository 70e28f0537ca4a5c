/*
 * Feeds the flow into RefreshScreen2EventCollector and passes the receiver scope along;
 * collectEvents suspends for as long as collection runs.
 */
package com.fensaren.orderpin.main.ui

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

class RefreshScreen2EventJob(
    private val flow: Flow<Any>,
    private val activity: MainActivity
) {
    suspend fun CoroutineScope.collectEvents() {
        flow.collect(RefreshScreen2EventCollector(this@collectEvents, activity))
    }
}
