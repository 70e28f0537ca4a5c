/*
 * Shows the CDS list as Compose content driven by CDSViewModel. The list is reloaded on every
 * resume and whenever an EventModel arrives on MainEventHolder.eventFlow. CDSViewModel.deleteCDS
 * emits such an event, so a delete comes back here as a reload.
 */
package com.fensaren.orderpin.main.cds

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.viewModels
import cds.ui.CDSListView
import app.common.ui.MainEventHolder
import com.alibaba.android.arouter.facade.annotation.Route
import com.fensaren.module_common.ext.collectWithLifecycle
import com.fensaren.module_common.model.EventModel
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
@Route(path = "/module_app/cds")
class CDSFragment : Hilt_CDSFragment() {

    /**
     * viewModels() scopes this to the fragment, so the list state survives configuration changes
     * and is the same instance passed to CDSListView.
     */
    val viewModel: CDSViewModel by viewModels()

    // Nothing to set up for this page.
    override fun inject2() {
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return ComposeView(requireContext()).apply {
            setContent {
                CDSListView(viewModel)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reload the list whenever an event is posted on the shared event flow.
        MainEventHolder.eventFlow.collectWithLifecycle(this) {
            // Only EventModel instances trigger a reload; any other event type is ignored.
            when (it) {
                is EventModel -> {
                    viewModel.initPage()
                }
            }
        }
    }

    /**
     * Reloading on every resume picks up changes made while the fragment was not in the
     * foreground.
     */
    override fun onResume() {
        super.onResume()
        viewModel.initPage()
    }
}
