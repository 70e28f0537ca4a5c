/*
 * Shows the bar tab list as a Compose page, routed by path, backed by a fragment-scoped view
 * model. The view model observes the fragment lifecycle, re-initialises the page on state reset,
 * and reloads the list on every resume.
 */
package com.fensaren.module_table.bar_tab.fragment

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.viewModels
import com.alibaba.android.arouter.facade.annotation.Route
import com.fensaren.module_table.bar_tab.BarTabListViewModel
import com.fensaren.module_table.bar_tab.ui.page.BarTabListPage
import dagger.hilt.android.AndroidEntryPoint

@Route(path = "/module_table/bar_tab_list_page")
@AndroidEntryPoint
class BarTabListFragment : Hilt_BarTabListFragment() {

    val viewModel: BarTabListViewModel by viewModels()

    override fun resetState() {
        viewModel.initPage()
    }

    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered in onCreate so the view model receives lifecycle events from creation onward.
        lifecycle.addObserver(viewModel)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: android.os.Bundle?
    ): View = ComposeView(requireContext()).apply {
        setContent {
            BarTabListPage()
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on each return to the foreground, so the list is reloaded after navigating back.
        viewModel.refreshBarTabListAsync()
    }
}
