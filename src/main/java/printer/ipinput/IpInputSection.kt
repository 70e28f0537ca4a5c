/*
 * Shares one expanded flag between IpInputView and the discovery list below it. While the flag is
 * true, a LAN discovery runs through SettingDetailViewModel and a loading line shows during
 * discovery. Every discovered IP is a row; tapping it hands the IP to the view model and collapses
 * the list.
 */
package printer.ipinput

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.module_printer.R
import com.fensaren.module_printer.printer.printer_setting.detail.view_model.SettingDetailViewModel
import theme.AppColors2
import theme.AppTypography

/**
 * The LAN printer address: the octet fields, and once "discover" is tapped the printers found on
 * the network, one tap filling the address in.
 */
@Composable
fun IpInputSection() {
    val model = viewModel<SettingDetailViewModel>()
    // remember keeps the flag across recompositions. It starts collapsed, so no discovery runs
    // until something sets it to true.
    val expanded = remember { mutableStateOf(false) }
    Column(modifier = Modifier.fillMaxWidth()) {
        IpInputView(expanded)
        if (expanded.value) {
            // LaunchedEffect(Unit) starts once each time this block enters composition, so every
            // collapse and re-expand starts a new discovery. Leaving composition cancels the
            // effect's coroutine.
            LaunchedEffect(Unit) { model.discoverLanPrinters() }
            if (model.discovering.value) {
                Text(stringResource(R.string.common_loading), style = AppTypography.bodyStyle(), modifier = Modifier.padding(8.dp))
            }
            model.discoveredIps.forEach { ip ->
                Text(
                    ip,
                    style = AppTypography.bodyStyle().copy(color = AppColors2.primary()),
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable {
                            model.selectDiscoveredIp(ip)
                            // Collapsing after the selection removes the list and its effect on
                            // the next recomposition.
                            expanded.value = false
                        }
                        .padding(8.dp),
                )
            }
        }
    }
}
