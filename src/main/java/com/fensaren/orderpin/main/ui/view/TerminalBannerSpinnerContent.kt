/*
 * Fills a dropdown column with one full-width, 40 dp DropdownMenuItem per entry of
 * terminalBrandInfoList. Each item is labelled with its brand name and clicks through a
 * TerminalBannerSelectAction.
 */
package com.fensaren.orderpin.main.ui.view

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material.DropdownMenuItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.fensaren.data.shop.model.terminalBrandInfoList
import com.fensaren.orderpin.main.view_model.AddPaymentTerminalViewModel

@Composable
internal fun ColumnScope.TerminalBannerSpinnerContent(
    model: AddPaymentTerminalViewModel,
    state: MutableState<Boolean>
) {
    // Brands come from terminalBrandInfoList, not from the view model, and the loop index is what
    // selectBrand receives. Reordering that list therefore changes which brand each position
    // selects.
    for ((index, item) in terminalBrandInfoList.withIndex()) {
        DropdownMenuItem(
            modifier = Modifier
                .fillMaxWidth()
                .height(40.dp),
            onClick = TerminalBannerSelectAction(
                model = model,
                index = index,
                state = state
            ),
            content = { TerminalBannerItemText(item) }
        )
    }
}
