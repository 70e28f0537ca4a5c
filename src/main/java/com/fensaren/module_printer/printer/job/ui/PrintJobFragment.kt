package com.fensaren.module_printer.printer.job.ui

import android.os.Bundle
import androidx.compose.runtime.Composable
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.GsonUtils
import com.fensaren.export_db.entity.PrinterEntity
import com.fensaren.module_printer.printer.job.viewModel.PrintJobFragmentViewModel
import com.fensaren.module_printer.printer.job.viewModel.PrintJobViewModel
import dagger.hilt.android.AndroidEntryPoint

@Route(path = "/print/work_fragment")
@AndroidEntryPoint
class PrintJobFragment : Hilt_PrintJobFragment() {
    @Autowired
    @JvmField
    var printerJson: String? = null;

    val activityViewModel: PrintJobViewModel by activityViewModels()
    val fragmentViewModel: PrintJobFragmentViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection has to run before SetContent reads printerJson.
        ARouter.getInstance().inject(this)
    }

    @Composable
    override fun SetContent() {
        // This parse runs again on every recomposition, producing a new entity each time.
        val printer = GsonUtils.fromJson(printerJson, PrinterEntity::class.java)

        // The map lookup finds jobs only if the parsed entity equals a key in printWorkMap;
        // otherwise the list is null.
        val printJobList = activityViewModel.printWorkMap[printer]

        // Hand a snapshot copy of the printer's jobs to the fragment view model
        fragmentViewModel.updatePrintJobList(printJobList?.toList())

        // The content gets the view model's live list, not the copy.
        PrintJobContent(printer, printJobList, fragmentViewModel)
    }
}
