/*
 * Error callback that ignores the throwable and finishes settlement the same way as success,
 * closing the shift inside the view model's scope.
 */
package com.fensaren.module_home.change_schedule.view_model

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

class SettlementErrorHandler(
    private val model: ShiftViewModel,
    private val onComplete: () -> Unit,
) : (Throwable) -> Unit {

    override fun invoke(err: Throwable) {
        model.viewModelScope.launch {
            SettlementCompletionLambda(model, onComplete).invoke()
        }
    }
}
