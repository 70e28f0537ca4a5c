/*
 * Shows an invoice screen whose content follows the view model's load state: a loading indicator
 * while loading, an error screen with a web fallback on failure, and otherwise either a notice
 * dialog or the full invoice form. The content tree is set up first, and only afterwards is the
 * invoice request read from the launching intent and handed to the view model. Every exit path in
 * the dialog and error screen finishes the activity.
 */
package com.fensaren.module_crm.invoice

import android.os.Build
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.core.view.WindowCompat
import androidx.lifecycle.lifecycleScope
import app.common.ui.ToastManager
import app.common.util.StringResUtils
import app.endpoints.ServerUrls
import com.google.accompanist.insets.ProvideWindowInsets
import com.fensaren.data.crm.model.InvoiceRequestModel
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_common.ui.view.ButtonArrangement
import com.fensaren.module_common.ui.view.CommonDialog
import com.fensaren.module_common.ui.view.LoadingIndicators
import com.fensaren.module_crm.R
import com.fensaren.module_crm.invoice.ui.InvoiceFormScreen
import com.fensaren.module_crm.invoice.ui.LoadErrorScreen
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.launch

@AndroidEntryPoint
class InvoiceActivity : Hilt_InvoiceActivity() {

    val viewModel: InvoiceViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Content is drawn edge to edge, and ProvideWindowInsets below makes the window insets
        // available to the composables inside it.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        setExitAnimClose()
        setContent {
            ProvideWindowInsets {
                // Loading and Error are matched explicitly, and any other state falls through to
                // the page branch.
                when (viewModel.loadState().value) {
                    LoadState.Loading -> {
                        // 加载中
                        LoadingIndicators()
                    }

                    LoadState.Error -> {
                        // 加载失败
                        LoadErrorScreen(
                            onRetry = { finish() },
                            onRequestOnWeb = {
                                lifecycleScope.launch {
                                    // The web fallback sends a page-change event carrying the
                                    // invoice record URL, then closes this screen. It runs in
                                    // lifecycleScope, so it is cancelled if the activity is
                                    // destroyed first.
                                    val url =
                                        ServerUrls.buildUrl("home/invoice_record")
                                    ToastManager.sendChangePageEvent("web_page", url)
                                    finish()
                                }
                            }
                        )
                    }

                    else -> {
                        // Maps the page status to a notice text. For example, "under_review"
                        // yields the being-applied string, while any unrecognised status yields an
                        // empty string, which selects the full form below.
                        val content = when (viewModel.currentPage()) {
                            // 已开票
                            "invoiced" -> StringResUtils.getStringResource(R.string.e_invoice_has_been_issued)
                            // 审核中
                            "under_review" -> StringResUtils.getStringResource(R.string.e_invoice_being_applied)
                            // 已回退
                            "voided" -> StringResUtils.getStringResource(R.string.e_invoice_has_been_rejected)
                            else -> ""
                        }
                        // Any non-empty notice shows a single-button dialog, and both OK and
                        // dismissing it close the activity.
                        if (content.isNotEmpty()) {
                            CommonDialog(
                                show = true,
                                title = StringResUtils.getStringResource(R.string.print_tips),
                                content = content,
                                okButtonText = StringResUtils.getStringResource(R.string.common_get_it),
                                arrangement = ButtonArrangement.Single,
                                okAction = { finish() },
                                onDismiss = { finish() }
                            )
                        } else {
                            // 完整页
                            InvoiceFormScreen(
                                viewModel = viewModel,
                                onRetry = { finish() }
                            )
                        }
                    }
                }
            }
        }
        // Called after setContent, so the first composition can run before the view model has
        // received the request.
        loadInvoiceRequest()
    }

    override fun onPause() {
        super.onPause()
    }


    override fun onResume() {
        super.onResume()
    }

    /**
     * Reads the "invoice_request" extra. On API 33 and above the typed overload is used, while
     * older versions cast the untyped result. A missing extra or one of the wrong type yields
     * null, which is still passed on to the view model.
     */
    fun loadInvoiceRequest() {
        val invoiceRequest =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                intent?.getSerializableExtra(
                    "invoice_request",
                    InvoiceRequestModel::class.java
                )
            } else {
                // 低版本兼容
                @Suppress("DEPRECATION")
                intent?.getSerializableExtra("invoice_request") as? InvoiceRequestModel
            }
        viewModel.loadInvoiceRequest(invoiceRequest)
    }
}
