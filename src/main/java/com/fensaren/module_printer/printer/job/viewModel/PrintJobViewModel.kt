/*
 * Keeps a Compose screen's printer tabs in step with their unfinished print tickets. When this is
 * registered as a lifecycle observer, onCreate loads the shop's universal printers and subscribes
 * to unfinished work. Each result calls updatePrintWorkMap, which rebuilds printWorkMap from the
 * latest printers and printWorks. Work that arrives before printers is held and grouped once
 * loadPrinters finishes. A pending serial number is turned into selectedIndex only after the map
 * is rebuilt.
 */
package com.fensaren.module_printer.printer.job.viewModel

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.fensaren.data.printer.repository.PrinterRepository
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.export_db.entity.PrintWorkListEntity
import com.fensaren.export_db.entity.PrinterEntity
import kotlinx.coroutines.launch
import app.printer.status.PrintStatusWorkListRepository
import app.common.util.ShopUtil

class PrintJobViewModel (
    private val shopRepository: ShopRepository,
    private val printRepository: PrinterRepository,
    private val printerStatusRepository: PrintStatusWorkListRepository
) : ViewModel(), DefaultLifecycleObserver {
    /** Universal printers of the current shop */
    private val printers = ArrayList<PrinterEntity>()

    /**
     * Latest unfinished work from the observed query, kept so a later printer load can regroup it.
     */
    private var printWorks = listOf<PrintWorkListEntity>()

    /** Grouped work list, printer -> print tickets */
    val printWorkMap = mutableStateMapOf<PrinterEntity, SnapshotStateList<PrintWorkListEntity>>()

    /** Currently selected printer tab index, displays printer tickets */
    val selectedIndex: MutableState<Int> = mutableStateOf(0)

    /** Serial number of the printer tab to select on the next update, cleared once applied */
    var pendingPrinterSn: String? = null

    fun loadPrinters () {
        viewModelScope.launch {
            val shopId = ShopUtil.getShopId2(shopRepository)
            // On top of the repository's filtering, only printers whose printer_brand is exactly
            // "universal" are kept.
            val printers = printRepository.getUniversalReceiptPrinters(shopId)
                .filter { it.printer_brand == "universal" }

            // The shared list is refilled in place because updatePrintWorkMap reads this field,
            // not the local value.
            this@PrintJobViewModel.printers.clear()
            this@PrintJobViewModel.printers.addAll(printers)
            updatePrintWorkMap()
        }
    }

    private fun updatePrintWorkMap () {
        // With no printers there is nothing to group into, so the work waits in printWorks.
        if (printers.isEmpty()) return

        // Work whose printerSn matches no loaded printer lands in a group that no tab reads.
        val printWorkGroupedMap = printWorks.groupBy { it.printerSn }
        // Keys are copied with toList so the map is not changed while it is iterated.
        printWorkMap.keys.toList().filter { it !in printers }.forEach { printWorkMap.remove(it) }
        printers.forEach {
            // Lists are reused and refilled, so a printer showing 2 tickets whose new group holds
            // 1 ends with that 1 in the same list.
            val printWorks = printWorkMap.getOrPut(it) { mutableStateListOf() }
            printWorks.clear()
            printWorks.addAll(printWorkGroupedMap[it.sn].orEmpty())
        }

        // assign selected printer tab
        val pendingPrinterSn = pendingPrinterSn
        if (pendingPrinterSn != null) {
            // The index is the printer's position in the map's key order.
            val index = printWorkMap.keys.toList().indexOfFirst {
                it.sn == pendingPrinterSn
            }

            if (index >= 0) selectedIndex.value = index
            // The request is cleared even when no printer matched, so it applies at most once.
            this.pendingPrinterSn = null
        }
    }

    fun subscribePrintWork (owner: LifecycleOwner) {
        viewModelScope.launch {
            val shopId = ShopUtil.getShopId2(shopRepository)
            printRepository.printerWorkDao.observeUnfinishedByShop(shopId, 10).observe(owner) {
                printWorks = it
                updatePrintWorkMap()
            }
        }
    }

    /**
     * Runs only if this is added as an observer, and each call starts both loads again.
     */
    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        loadPrinters()
        subscribePrintWork(owner)
    }
}
