package com.fensaren.orderpin.main.hardware

import android.view.LayoutInflater
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import app.printer.navigation.PrinterNavigator
import app.router.ArouterNavigator
import com.fensaren.module_common.ui.base.BaseFragment
import com.fensaren.module_home.new_ui.switchFragment
import com.fensaren.orderpin.R
import com.fensaren.orderpin.main.callerid.CallerIDSettingFragment
import com.fensaren.orderpin.main.drarador.ElectronicScaleSettingFragment
import com.fensaren.orderpin.main.fragments.PaymentIntegrationFragment
import theme.AppColors2
import theme.AppTypography

/**
 * The main screen's Hardware page: the device settings pages listed on the left (the printer page
 * by its kinds and by the drawer options, then the customer display, payment terminal, language,
 * scale, caller ID and payment integration pages), the one at selectedIndex shown beside the list.
 */
class HardwareFragment : BaseFragment() {

    // HardwareViewModel is built by the main screen's Hilt view model factory.
    private val viewModel: HardwareViewModel by viewModels { requireActivity().defaultViewModelProviderFactory }

    /** The printer page's print_mode of each printer kind (local, cloud, template, tag printer). */
    private val printModes = listOf(0, 0, 2, 1)

    private val pages: List<Pair<String, () -> Fragment>> by lazy {
        viewModel.printerTypes.mapIndexed { index, kind ->
            kind to { PrinterNavigator.getPrinterPageFragment(printModes[index]) }
        } + viewModel.drawerOptions.map { option ->
            // the drawer opens through the receipt printers
            option to { PrinterNavigator.getPrinterPageFragment(0) }
        } + listOf(
            getString(R.string.cds_display_setting) to { ArouterNavigator.getFragment("/module_app/cds") as Fragment },
            getString(R.string.payment_terminal_basic_info) to { ArouterNavigator.getFragment("/module_app/payment_terminal") as Fragment },
            getString(R.string.language_setting) to { ArouterNavigator.getFragment("/module_app/language_setting") as Fragment },
            getString(R.string.scale_drarador) to { ElectronicScaleSettingFragment() },
            getString(R.string.callerid_caller_ID) to { CallerIDSettingFragment() },
            getString(R.string.payment_integration) to { PaymentIntegrationFragment() },
        )
    }

    @Composable
    override fun Content() {
        val selected = viewModel.selectedIndex.value
        Row(modifier = Modifier.fillMaxSize().background(AppColors2.pageBackground())) {
            LazyColumn(modifier = Modifier.width(240.dp).fillMaxHeight().background(Color.White)) {
                itemsIndexed(pages) { index, page ->
                    Text(
                        text = page.first,
                        style = AppTypography.body.copy(color = if (index == selected) AppColors2.primary() else AppColors2.textPrimary()),
                        modifier = Modifier
                            .fillMaxWidth()
                            .background(if (index == selected) AppColors2.selectedBackground() else Color.White)
                            .clickable { viewModel.selectedIndex.value = index }
                            .padding(16.dp),
                    )
                }
            }
            AndroidView(
                factory = { context -> LayoutInflater.from(context).inflate(R.layout.fragment_container, null) },
                modifier = Modifier.weight(1f).fillMaxHeight(),
            )
        }
        LaunchedEffect(selected) {
            switchFragment(childFragmentManager, null, pages[selected].second())
        }
    }
}
