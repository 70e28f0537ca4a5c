package com.fensaren.module_crm.invoice_record

import android.content.Intent
import androidx.compose.runtime.Composable
import app.invoicerecord.InvoiceRecordWebView
import dagger.hilt.android.AndroidEntryPoint
import webview.core.WebViewFileChooser

/**
 * The e-invoice record page of the back office (a web page) inside the app. [ARG_URL] may name
 * another page path (the Israeli record page is "home/invoice_record_il"); the page's file inputs
 * and camera-permission questions are answered through [webViewFileChooser].
 */
@AndroidEntryPoint
class InvoiceRecordFragment : Hilt_InvoiceRecordFragment() {

    private val webViewFileChooser = WebViewFileChooser()

    private val url: String
        get() = arguments?.getString(ARG_URL) ?: "home/invoice_record"

    @Composable
    override fun Content() {
        InvoiceRecordWebView(url, this, webViewFileChooser)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (!webViewFileChooser.onActivityResult(requestCode, resultCode, data)) {
            @Suppress("DEPRECATION")
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        @Suppress("DEPRECATION")
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        webViewFileChooser.onRequestPermissionsResult(requireActivity(), this, requestCode)
    }

    companion object {
        const val ARG_URL = "url"
    }
}
