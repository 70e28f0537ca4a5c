/*
 * Renders a shift list body from ShiftViewModel state. When shiftItems has entries, it shows a
 * height-capped scrollable list with an optional summary row on top and one row per shift.
 * Otherwise it shows an empty-state view. Only the bottom inset of the given padding is applied.
 * The LazyListState is shared by the scrollbar and the list, and GetOffStatViewModel is only
 * passed on to each shift row's click handler.
 */
package com.fensaren.module_home.change_schedule.ui.view

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.fensaren.module_common.ui.view.CommonLazyColumnScrollbar
import com.fensaren.module_home.change_schedule.getoff.GetOffStatViewModel
import com.fensaren.module_home.change_schedule.view_model.ShiftViewModel

class ShiftListScaffoldContent(private val shiftViewModel: ShiftViewModel,
                               private val listState: LazyListState,
                               private val getOffStatViewModel: GetOffStatViewModel) {

    @Composable
    fun renderContent(paddingValues: PaddingValues) {
        // The summary row never shows alone: with no shift items, the empty view is rendered even
        // if shiftInfoItemState holds a value.
        if (shiftViewModel.shiftItems.isNotEmpty()) {
            Column(
                modifier = Modifier
                    .padding(bottom = paddingValues.calculateBottomPadding())
                    .fillMaxSize()
            ) {
                // The scrollbar is only shown when there is more than one shift
                CommonLazyColumnScrollbar(
                    listState = listState,
                    rightSide = true,
                    showScrollbar = shiftViewModel.shiftItems.size > 1
                ) {
                    // The 440.dp cap makes a long list scroll inside that height. Passing the same
                    // listState to the scrollbar keeps the two in step.
                    LazyColumn(
                        modifier = Modifier
                            .heightIn(max = 440.dp)
                            .padding(horizontal = 20.dp)
                            .background(Color.White),
                        state = listState,
                        verticalArrangement = Arrangement.spacedBy(12.dp)
                    ) {

                        // The summary row is added first, and only when shiftInfoItemState is
                        // non-null. Clicking it calls setOptionEnabled(true).
                        shiftViewModel.shiftInfoItemState.value?.let {
                            item {
                                ShiftSummaryItemView(it) {
                                    shiftViewModel.setOptionEnabled(true)
                                }
                            }
                        }


                        items(shiftViewModel.shiftItems) { item ->
                            AllCurrentShiftItemView(item) {
                                // The clicked shift and getOffStatViewModel go to
                                // isClockInVisible. Any value it returns is discarded here.
                                shiftViewModel.isClockInVisible(getOffStatViewModel, item)
                            }
                        }
                    }
                }
            }
        } else {
            // The empty view gets the same bottom inset that the list column would have used.
            EmptyCurrentShiftView(paddingValues.calculateBottomPadding())
        }
    }
}
