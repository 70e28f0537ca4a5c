/*
 * Hosts the print job screen for the /print/work route. ARouter injection fills printerSn from the
 * launch extras. The activity hands printerSn to the shared PrintJobViewModel and then shows
 * PrintJobScreen.
 */
package com.fensaren.module_printer.printer.job.ui

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.fensaren.module_printer.printer.job.viewModel.PrintJobViewModel
import dagger.hilt.android.AndroidEntryPoint

@Route(path = "/print/work")
@AndroidEntryPoint
class PrintJobActivity : Hilt_PrintJobActivity() {

    @Autowired
    @JvmField
    var printerSn: String? = null;

    val viewModel by viewModels<PrintJobViewModel>();

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must come before setPendingPrinterSn below; otherwise printerSn is still null when it is
        // handed over.
        ARouter.getInstance().inject(this)
        // Registers the view model as an observer, so it receives this activity's lifecycle
        // events.
        lifecycle.addObserver(viewModel)


        viewModel.setPendingPrinterSn(printerSn)

        setContent(content = {
            PrintJobScreen()
        })




    }
}
