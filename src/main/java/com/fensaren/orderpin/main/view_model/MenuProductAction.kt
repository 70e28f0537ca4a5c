/*
 * Menu action that builds the "product" server URL and sends it as a "web_page" page-change event.
 */
package com.fensaren.orderpin.main.view_model

import app.common.ui.ToastManager
import app.endpoints.ServerUrls

/**
 *
 *功能描述：商品
 */
class MenuProductAction {
    companion object {
        suspend operator fun invoke() {
            val url = ServerUrls.buildUrl("product")
            ToastManager.sendChangePageEvent("web_page", url)
        }
    }
}
