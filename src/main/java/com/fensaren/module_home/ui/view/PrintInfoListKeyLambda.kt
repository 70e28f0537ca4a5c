package com.fensaren.module_home.ui.view

import com.fensaren.export_db.entity.PrintWorkListEntity

// Maps a list index to the key of the item at that index
private class PrintInfoListKeyLambda(
  private val key: (PrintWorkListEntity) -> Any?,
  private val items: List<PrintWorkListEntity>,
) : Function1<Int, Any?> {
  /**
   * The index must be within items, or IndexOutOfBoundsException is thrown.
   */
  override fun invoke(index: Int): Any? = key(items[index])
}
