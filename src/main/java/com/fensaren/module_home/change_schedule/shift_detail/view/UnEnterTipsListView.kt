/*
 * Draws the shift's staff tips as lazy list items, one item per staff entry, each with the staff
 * name, a divider and that person's order rows. TipsListBuilder walks the staff list of the view
 * model it is given. The row composables fetch their own ShiftTipsListViewModel and BillViewModel
 * through viewModel(). A tap on a row hands the staff position and the row position to
 * showEnterTipsDialog.
 */
package com.fensaren.module_home.change_schedule.shift_detail.view

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.common.util.MoneyFormatter
import com.fensaren.module_checkout.view_model.BillViewModel
import com.fensaren.module_common.ext.clickableNoIndication
import theme.AppTypography

import com.fensaren.data.change_schedule.model.StaffEnterTipsModel
import com.fensaren.module_home.change_schedule.shift_detail.view_model.ShiftTipsListViewModel

class UnEnterTipsListView {
    

    class TipsListBuilder(
        private val viewModel: ShiftTipsListViewModel
    ) {
        
        fun buildTipsList(lazyListScope: LazyListScope) {
            // The list is read when buildTipsList runs, so items follow its order at that moment;
            // item is called without a key, so items are tracked by position.
            viewModel.staffTipsList.forEachIndexed { index, model ->
                lazyListScope.item {
                    renderStaffName(index, model.staffName)
                    renderDivider()
                    renderTipAmount(index, model)
                }
            }
        }
    }
    
    /**
     * Companion members are in scope inside the nested TipsListBuilder, which lets buildTipsList
     * call these composables without a qualifier.
     */
    companion object TipsItemActions {
        @Composable
        fun renderStaffName(index: Int, name: String) {
            Text(text = name, style = AppTypography.title(), modifier = Modifier.padding(top = 12.dp))
        }
        
        @Composable
        fun renderDivider() {
            Divider(modifier = Modifier.padding(vertical = 8.dp))
        }
        
        /** The staff member's orders as far as shown; a tap on one opens its tips entry (TipsInputInShiftDialog). */
        @Composable
        fun renderTipAmount(index: Int, model: StaffEnterTipsModel) {
            val tips: ShiftTipsListViewModel = viewModel()
            val bill: BillViewModel = viewModel()
            // take keeps at most showEnterTipsListIndex rows from the front. With 5 entries and a
            // value of 3, rows 0 to 2 are shown, and tapping the second sends itemIndex 1, its
            // position in enterTipsList.
            model.enterTipsList.take(model.showEnterTipsListIndex.value).forEachIndexed { itemIndex, item ->
                Row(Modifier.fillMaxWidth().padding(vertical = 6.dp).clickableNoIndication { tips.showEnterTipsDialog(false, index, itemIndex, bill) }) {
                    // The label is the table number when present, else the bill number, else
                    // empty; a null amount is formatted as 0.
                    Text(text = item.item.table_num ?: item.item.bill_no.orEmpty(), modifier = Modifier.weight(1f))
                    Text(text = MoneyFormatter.formatMoney(item.item.amount ?: 0L), modifier = Modifier.weight(1f))
                    Text(text = item.tips_show.value, modifier = Modifier.weight(1f))
                }
            }
        }
        
        private object NoOpUnitActionA : Function0<Unit> {
            override fun invoke() {
            }
        }
        
        private object NoOpUnitActionB : Function0<Unit> {
            override fun invoke() {
            }
        }
    }
}
