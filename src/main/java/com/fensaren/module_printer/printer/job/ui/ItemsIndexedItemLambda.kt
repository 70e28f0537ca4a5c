/*
 * Renders one lazy-list row by looking up the item at its index and passing it, with the view
 * model, to invokePrintJobRow.
 */
package com.fensaren.module_printer.printer.job.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.fensaren.export_db.entity.PrintWorkListEntity
import com.fensaren.module_printer.printer.job.viewModel.PrintJobFragmentViewModel

internal class ItemsIndexedItemLambda(
    private val items: List<Any>,
    private val viewModel: PrintJobFragmentViewModel
) {

    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // The cast expects every element to be a PrintWorkListEntity; any other type throws
        // ClassCastException.
        val item = items[index] as PrintWorkListEntity
        invokePrintJobRow(index, item, viewModel)
    }
}
