package com.fensaren.module_home.ui.view

import com.fensaren.export_db.entity.PrintWorkListEntity

// Maps a list index to the content type of the item at that index
private class PrintInfoListContentTypeLambda(
  private val contentType: (PrintWorkListEntity) -> Any?,
  private val items: List<PrintWorkListEntity>,
) : Function1<Int, Any?> {
  /**
   * The index must be within items; the result may be null.
   */
  override fun invoke(index: Int): Any? = contentType(items[index])
}
