package com.fensaren.module_home.change_schedule.view_model

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.ViewModel
import com.fensaren.module_common.model.LoadState

class ShiftViewModel : ViewModel(), DefaultLifecycleObserver {

    val dispatching: MutableState<Boolean> = mutableStateOf(false)

    val isUploading = mutableStateOf(false)
    val isDeleteVisible = mutableStateOf(false)

    var loadState3: MutableState<LoadState> = mutableStateOf(LoadState.Good)


    enum class ShiftPrintDispatchState {
        IDLE,
        SUBMITTING,
        DISPATCHED,
        FAILED
    }

    /**
     * Reading .value inside a composable subscribes that composable to isDeleteVisible changes.
     */
    fun isDeleteShown(): Boolean {
        return isDeleteVisible.value
    }

    /**
     * Writes isUploading, so marking something submitted also drives the uploading state.
     */
    fun setSubmitted(value: Boolean) {
        isUploading.value = value
    }
}
