/*
 * Chooses how to open attendance: a native route keyed by the current user's ID, or an attendance
 * web page.
 */
package com.fensaren.module_home.new_ui

import page.PageEventSender
import app.router.home.RouterHome
import app.endpoints.ServerUrls
import app.shift.ShopSettingsStore

/**
 * Handles attendance page navigation.
 */
class AttendancePageCoroutine {

    suspend operator fun invoke() {
        if (ShopSettingsStore.isAttendanceV1()) {
            // If the current user or its ID is null, the call returns and nothing opens.
            val userId = ShopSettingsStore.currentUser.value?.userId ?: return
            RouterHome.openAttendance(userId)
        } else {
            val url = ServerUrls.buildUrl("attendance")
            PageEventSender.sendChangePageEvent("web_page", url)
        }
    }
}
