/*
 * Menu action that builds the "member" server URL and sends it as a "web_page" page-change event.
 */
package com.fensaren.orderpin.main.view_model

import app.common.ui.ToastManager
import app.endpoints.ServerUrls

/**
 *
 *功能描述： 会员
 */
class MenuMemberAction {
    companion object {
        suspend operator fun invoke() {
            val url = ServerUrls.buildUrl("member")
            ToastManager.sendChangePageEvent("web_page", url)
        }
    }
}
