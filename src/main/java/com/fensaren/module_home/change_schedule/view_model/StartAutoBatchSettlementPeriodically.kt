/*
 * Starts the periodic auto batch settlement when enabled and does nothing otherwise. It loads the
 * cached setting into the view model state, cancels the job kept in ScopeHolder, and stores the
 * newly launched loop there in its place, so the next call can stop it.
 */
package com.fensaren.module_home.change_schedule.view_model

import android.app.Activity
import androidx.lifecycle.viewModelScope
import app.datacache.DataCacheUtil
import app.datacache.ScopeHolder
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class StartAutoBatchSettlementPeriodically(
    private val enabled: Boolean,
    private val viewModel: ShiftViewModel,
    private val name: String,
    private val activity: Activity
) {
    suspend operator fun invoke() {
        if (!enabled) {
            return
        }

        viewModel.autoBatchSettlementState.value = DataCacheUtil.fetchAutoBatchSettlement()!!

        ScopeHolder.scope?.cancel()

        var isBatchSettlementSubmitting = false
        // The start time is taken once, both as a Date and as an HH:mm string in the default
        // locale, and both go to the loop with the formatter.
        val simpleDateFormat = SimpleDateFormat("HH:mm", Locale.getDefault())
        var currentTime = Date()
        var currentTimeStr = simpleDateFormat.format(currentTime)

        ScopeHolder.scope = viewModel.viewModelScope.launch {
            autoBatchSettlementLoop(
                isBatchSettlementSubmitting,
                enabled,
                name,
                viewModel,
                currentTimeStr,
                activity,
                currentTime,
                simpleDateFormat
            )
        }
    }
}
