package com.fensaren.module_common.model

/**
 * Load state of a screen or request: nothing started yet, in progress, done, or failed.
 * Not androidx.paging.LoadState.
 */
enum class LoadState {
    NoLoading,
    Loading,
    Completed,
    Error
}
