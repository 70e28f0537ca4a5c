/*
 * Menu action that sends a "home" page-change event with no URL.
 */
package com.fensaren.orderpin.main.view_model

import app.common.ui.ToastManager

/**
 *
 *功能描述：切换到首页
 */
class MenuHomeAction {
    companion object {
        suspend operator fun invoke() {
            ToastManager.sendChangePageEvent("home")
        }
    }
}
