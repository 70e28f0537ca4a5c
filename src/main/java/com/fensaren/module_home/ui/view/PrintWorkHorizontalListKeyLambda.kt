package com.fensaren.module_home.ui.view

import com.fensaren.export_db.entity.PrinterEntity

// Maps a list index to the key of the item at that index
private class PrintWorkHorizontalListKeyLambda(
  private val key: (PrinterEntity) -> Any,
  private val items: List<PrinterEntity>,
) : Function1<Int, Any> {
  /**
   * Keys here are non-null; an index outside items throws.
   */
  override fun invoke(index: Int): Any = key(items[index])
}
