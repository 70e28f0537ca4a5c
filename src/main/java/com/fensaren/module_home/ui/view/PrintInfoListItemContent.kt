/*
 * Draws the print work item at a given index of the held list, which must be within the list's
 * bounds.
 */
package com.fensaren.module_home.ui.view

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.fensaren.export_db.entity.PrintWorkListEntity

private class PrintInfoListItemContent(
  private val items: List<PrintWorkListEntity>,
) {
  @Composable
  fun LazyItemScope.Content(index: Int) {
    PrintWorkItem(items[index])
  }
}
