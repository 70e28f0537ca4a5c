/*
 * Menu action that builds the "attendance" server URL and sends it as a "web_page" page-change
 * event.
 */
package com.fensaren.orderpin.main.view_model

import app.common.ui.ToastManager
import app.endpoints.ServerUrls

/**
 *
 *功能描述： 考勤页面
 */
class MenuAttendanceAction {
    companion object {
        suspend operator fun invoke() {
            val url = ServerUrls.buildUrl("attendance")
            ToastManager.sendChangePageEvent("web_page", url)
        }
    }
}
