package com.fensaren.module_delivery.go_food.login.viewmodel

import app.state.ScreenStateHolder
import com.fensaren.module_common.model.LoadState

// The login form's state changes, under the names the GoFood login uses.
internal fun ScreenStateHolder.setLoadState(state: LoadState) {
    loadState = state
}

/** The code was (or could not be) sent: the code input shows while it is true. */
internal fun ScreenStateHolder.setCodeSent(sent: Boolean) {
    isVisible = sent
}

internal fun ScreenStateHolder.setLoginFailed(failed: Boolean) {
    isError = failed
}
