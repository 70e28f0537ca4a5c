package com.fensaren.module_home.ui.view

import com.fensaren.export_db.entity.PrinterEntity

// Maps a list index to the content type of the item at that index
private class PrintWorkHorizontalListContentTypeLambda(
  private val contentType: (PrinterEntity) -> Any?,
  private val items: List<PrinterEntity>,
) : Function1<Int, Any?> {
  /**
   * The index must be within items; the result may be null.
   */
  override fun invoke(index: Int): Any? = contentType(items[index])
}
