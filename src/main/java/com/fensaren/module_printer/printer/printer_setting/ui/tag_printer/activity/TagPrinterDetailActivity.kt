/*
 * Opens the tag printer detail screen from a routed printer id and width. It picks the starting
 * tab and shows the tag printer page. It then loads the printer and passes its kitchen receipt and
 * product scope to the product-setting view model.
 */
package com.fensaren.module_printer.printer.printer_setting.ui.tag_printer.activity

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.fensaren.module_printer.printer.printer_setting.detail.view_model.PrinterProductSettingViewModel
import com.fensaren.module_printer.printer.printer_setting.ui.tag_printer.view_model.AddTagPrinterViewModel
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
@Route(path = "/module_printer/add_tag_printer")
class TagPrinterDetailActivity(
    @JvmField
    @Autowired(name = "printer_id")
    var printerId: Int? = -1,
    @JvmField
    @Autowired(name = "printer_width")
    var printerWidth: Int? = 0
) : Hilt_TagPrinterDetailActivity() {
    val addTagPrinterViewModel: AddTagPrinterViewModel by viewModels()
    val productSettingViewModel: PrinterProductSettingViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A zero printer width selects the first tab
        if(printerWidth==0){
            addTagPrinterViewModel.tabIndex.setValue(0)
        }else{
            addTagPrinterViewModel.tabIndex.setValue(1)
        }
        setContent {
            TagPrinterComposables.tagPrinterContent.invoke()
        }

        // Order matters here: the printer is loaded before kitchenReceipt is read, and
        // setCurrentReceipt runs before initScope. kitchenReceipt must be non-null at this point,
        // or the !! throws.
        lifecycleScope.launchWhenCreated {
            // A null id is sent as -1, the same as the default.
            addTagPrinterViewModel.loadPrinter(printerId ?: -1)
            productSettingViewModel.setCurrentReceipt(addTagPrinterViewModel.kitchenReceipt!!)
            productSettingViewModel.initScope(addTagPrinterViewModel.kitchenReceipt!!.printProductScope)
        }
    }
}
