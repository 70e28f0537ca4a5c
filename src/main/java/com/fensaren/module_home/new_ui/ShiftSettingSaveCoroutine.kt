/*
 * Opens the shift setting route and passes the constructor flag through as returnResult.
 */
package com.fensaren.module_home.new_ui

import app.router.home.RouterHome

/**
 * Handles shift setting page.
 */
class ShiftSettingSaveCoroutine(
    private val value: Boolean
) {
    suspend operator fun invoke() {
        RouterHome.openShiftSetting(returnResult = value)
    }
}
