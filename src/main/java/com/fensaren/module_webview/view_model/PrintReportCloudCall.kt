/*
 * Sends a cloud report print request through the view model's cloud printer repository, with the
 * serial number, time range, filters and current language code, and returns its Result.
 */
package com.fensaren.module_webview.view_model

import app.util.LanguageUtil

internal class PrintReportCloudCall(
    private val handler: CommonWebViewViewModel,
    private val sn: String,
    private val startTime: Long,
    private val endTime: Long,
    private val filters: List<String>
) {
    suspend fun invoke(): Result<*> {
        val repository = handler.cloudPrinterRepositoryOf()
        // This is read on every invoke, so a language change applies to the next request.
        var language = LanguageUtil.getLanguageCode()
        return repository.cloudPrintReport(
            sn,
            startTime,
            endTime,
            language,
            filters,
            true
        )
    }
}
