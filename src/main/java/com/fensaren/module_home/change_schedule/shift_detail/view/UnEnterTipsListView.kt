package com.fensaren.module_home.change_schedule.shift_detail.view

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable

import com.fensaren.data.change_schedule.model.StaffEnterTipsModel
import com.fensaren.module_home.change_schedule.shift_detail.view_model.ShiftTipsListViewModel

class UnEnterTipsListView {
    

    class TipsListBuilder(
        private val viewModel: ShiftTipsListViewModel
    ) {
        
        /**
         * Reads staffTipsList once per call and adds one item per entry, in list order. An empty
         * list adds nothing. Items have no key, so they are tracked by position.
         */
        fun buildTipsList(lazyListScope: LazyListScope) {
            viewModel.staffTipsList.forEachIndexed { index, model ->
                lazyListScope.item {
                    // index is the entry's position in staffTipsList. Name, divider and amount
                    // stay in one item in this order.
                    renderStaffName(index, model.staffName)
                    renderDivider()
                    renderTipAmount(index, model)
                }
            }
        }
    }
    
    companion object TipsItemActions {
        @Composable
        fun renderStaffName(index: Int, name: String) {
        }
        
        @Composable
        fun renderDivider() {
        }
        
        @Composable
        fun renderTipAmount(index: Int, model: StaffEnterTipsModel) {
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
