/*
 * Menu action that builds the "shift" server URL and sends it as a "web_page" page-change event.
 */
package com.fensaren.orderpin.main.view_model

import app.common.ui.ToastManager
import app.endpoints.ServerUrls

/**
 *
 *功能描述：班次
 */
class MenuShiftAction {
    companion object {
        suspend operator fun invoke() {
            val url = ServerUrls.buildUrl("shift")
            ToastManager.sendChangePageEvent("web_page", url)
        }
    }
}
