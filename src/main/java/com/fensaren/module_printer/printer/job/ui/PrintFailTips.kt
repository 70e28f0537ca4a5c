/*
 * Shows a warning banner for printers with expired or failed jobs, read from the shared printer
 * status map. Expired entries take priority over failed ones. With neither, nothing is drawn.
 * Tapping the banner opens the print work of the first listed printer.
 */
package com.fensaren.module_printer.printer.job.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import app.printing.PrintNavigator
import app.ui.button.NewHomeWarnTipsView
import com.fensaren.module_common.ui.ui_3_0.NewHomeWarnTipsViewType
import com.fensaren.module_printer.R
import com.fensaren.project_common.new_printer.connectStatus.PrinterStatusManager
import com.fensaren.project_common.new_printer.model.PrinterInfoPair

@Composable
fun PrintFailTipsWidget() {
    var printerInfoPairs = PrinterStatusManager.getInstance().printerInfoPairs
    if (printerInfoPairs.isEmpty()) {
        return
    }
    var pair: Pair<Int, List<PrinterInfoPair>>? = null
    // An empty Expired list counts as absent, so the Failed list is checked next.
    var pairs = printerInfoPairs["Expired"]
    if (pairs != null) {
        if (pairs.isNotEmpty())
            pair = R.string.print_expired_job_tips to (printerInfoPairs["Expired"] ?: emptyList())
    }
    if (pair == null) {
        pairs = printerInfoPairs["Failed"]
        if ((pairs == null) || (pairs.isEmpty())) {
            return
        }
        pair = R.string.print_failed_job_tips to (printerInfoPairs["Failed"] ?: emptyList())
    }
    val (tips, printerList) = pair
    // Null names are dropped, so names A, null and B give "A,B".
    val printerNames = printerList.map { it.name }.filterNotNull().joinToString(",")
    // Does nothing when the first printer has no serial number.
    val onClick: () -> Unit = { printerList.firstOrNull()?.sn?.let {
            PrintNavigator.openPrintWork(it)
        }
    }
    NewHomeWarnTipsView(
        type = NewHomeWarnTipsViewType.WARN,
        text = stringResource(tips, printerNames),
        actionText = stringResource(R.string.print_check),
        iconRes = R.drawable.ic_enter_right_svg,
        onClick = onClick
    )
}
