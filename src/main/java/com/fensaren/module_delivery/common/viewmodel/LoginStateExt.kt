/*
 * Each setter assigns one ScreenStateHolder property from its argument. None of them checks its
 * input or touches another property, so they may be called in any order.
 */
package com.fensaren.module_delivery.common.viewmodel

import app.state.ScreenStateHolder
import com.fensaren.module_common.model.LoadState

// The login form's state changes, under the names the platform logins use.
internal fun ScreenStateHolder.setLoadState(state: LoadState) {
    loadState = state
}

internal fun ScreenStateHolder.setRefreshing(refreshing: Boolean) {
    // isRefreshing and isSearching are separate flags, so setting one leaves the other as it was.
    isRefreshing = refreshing
}

internal fun ScreenStateHolder.setSearching(searching: Boolean) {
    isSearching = searching
}

internal fun ScreenStateHolder.setError(error: Boolean) {
    isError = error
}

internal fun ScreenStateHolder.setVisible(visible: Boolean) {
    isVisible = visible
}
