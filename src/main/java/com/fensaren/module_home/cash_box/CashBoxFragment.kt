/*
 * Hosts the cash drawer page as Compose content backed by a fragment-scoped CashBoxViewModel; a
 * refresh reloads the options and then reapplies the date filter.
 */
package com.fensaren.module_home.cash_box

import androidx.compose.runtime.Composable
import androidx.fragment.app.viewModels
import com.alibaba.android.arouter.facade.annotation.Route
import com.fensaren.module_home.cash_box.ui.CashBoxPage
import dagger.hilt.android.AndroidEntryPoint

/** The cash drawer page of the home screen. */
@Route(path = "/module_home/cash_box")
@AndroidEntryPoint
class CashBoxFragment : Hilt_CashBoxFragment() {

    /**
     * Scoped to this fragment, so it survives configuration changes.
     */
    private val viewModel by viewModels<CashBoxViewModel>()

    @Composable
    override fun Content() {
        CashBoxPage(viewModel)
    }

    override fun onRefresh() {
        viewModel.loadOptions()
        viewModel.onDateFilterChanged()
    }
}
