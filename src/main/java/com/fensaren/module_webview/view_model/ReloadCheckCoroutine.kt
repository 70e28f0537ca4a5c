package com.fensaren.module_webview.view_model

import app.common.util.ShopUtil

internal class ReloadCheckCoroutine(
    private val callback: (Boolean) -> Unit,
    private val model: CommonWebViewViewModel
) {
    // Reports true when the stored value no longer matches the current one
    suspend fun invoke() {
        // The stored value is read before the current shop id is fetched, so both reflect the
        // moment of the call.
        val snapshot = model.messageStateOf().value
        val current = ShopUtil.getShopId2(model.getShopRepository())
        // Structural inequality, so equal ids held in different objects count as unchanged.
        callback(snapshot != current)
    }
}
