/*
 * Holds the hardware settings screen's state: the Compose state fields make any view reading them
 * redraw when they change, while selectedPrinter is a plain string and triggers no redraw.
 */
package com.fensaren.orderpin.main.hardware

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.orderpin.R
import util.StringResources

class HardwareViewModel(val shopRepository: ShopRepository) : ViewModel() {

    var statusText = mutableStateOf("")

    var loading = mutableStateOf(false)

    var selectedIndex = mutableStateOf(0)

    var selectedPrinter = ""

    /**
     * Both label lists are resolved from string resources once, when the view model is built, and
     * are not refreshed afterwards.
     */
    var drawerOptions =
        listOf(
            StringResources.getStringResource(R.string.workbench_cash_drawer),
            StringResources.getStringResource(R.string.drawer_printer)
        )

    var selectedItems = mutableStateListOf<String>()

    var printerTypes = listOf(
        StringResources.getStringResource(R.string.printer_local),
        StringResources.getStringResource(R.string.printer_cloud),
        StringResources.getStringResource(R.string.print_template),
        StringResources.getStringResource(R.string.tag_printer)
    )

}
