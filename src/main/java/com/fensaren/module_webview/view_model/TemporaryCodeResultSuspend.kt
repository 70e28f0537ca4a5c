/*
 * Passes the shop code and temporary code to the table repository's cloud print call and returns
 * its result.
 */
package com.fensaren.module_webview.view_model

internal suspend fun temporaryCodeResultSuspend(
    model: CommonWebViewViewModel,
    shopCode: String,
    temporaryCode: String
) = model.tableRepository.cloudPrintTemporaryCode(shopCode, temporaryCode)
