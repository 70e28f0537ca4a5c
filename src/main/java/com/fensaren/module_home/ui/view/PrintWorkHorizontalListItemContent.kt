/*
 * Draws one printer row, chosen by index, followed by a divider. The label is the printer name
 * with the size of its print work map entry, looked up by serial number. The flag passed alongside
 * it records whether that serial equals the repository's current serial.
 */
package com.fensaren.module_home.ui.view

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.fensaren.data.printer.work.PrintStatusViewModel
import com.fensaren.export_db.entity.PrinterEntity
import com.fensaren.module_common.ui.view.CommonDivider
import theme.AppColors2

private class PrintWorkHorizontalListItemContent(
  private val items: List<PrinterEntity>,
  private val printStatusViewModel: PrintStatusViewModel,
  private val onItemClick: (PrinterEntity) -> Unit,
) {
  @Composable
  fun LazyItemScope.Content(index: Int) {
    val item = items[index]
    // When the map has no entry for the serial, the count falls back to 0, so a printer named "A"
    // shows "A(0)".
    PrinterItem(
      "${item.name}(${printStatusViewModel.printStatusWorkListRepository.printWorkMap()[item.sn]
        ?.size ?: 0})",
      item.sn ==
        printStatusViewModel.printStatusWorkListRepository.currentSnFlow().value,
    ) {
      onItemClick(item)
    }
    CommonDivider(color = AppColors2.dividerColor())
  }
}
