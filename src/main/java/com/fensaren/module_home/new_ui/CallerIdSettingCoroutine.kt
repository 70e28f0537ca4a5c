/*
 * Suspending entry point that asks the home navigation helper to refresh whether the caller ID
 * entry is shown.
 */
package com.fensaren.module_home.new_ui

import app.navigation.bar.HomeNavigationHelper

/**
 * Handles caller ID settings.
 */
class CallerIdSettingCoroutine {

    suspend operator fun invoke() {
        HomeNavigationHelper.updateShowCallerIdEntry()
    }
}
