/*
 * Sheet confirm callback that refuses every proposed bottom sheet value.
 */
package app.invoicerecord

import androidx.compose.material.ModalBottomSheetValue

object SheetStateNeverChange : (ModalBottomSheetValue) -> Boolean {
    override fun invoke(p1: ModalBottomSheetValue): Boolean = false
}
