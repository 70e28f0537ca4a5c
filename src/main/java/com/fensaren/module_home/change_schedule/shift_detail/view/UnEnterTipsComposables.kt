/*
 * Provides a cached composable that gets a ShiftTipsListViewModel and fills a LazyColumn by
 * handing that view model and the list scope to a tips list builder.
 */
package com.fensaren.module_home.change_schedule.shift_detail.view

import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.module_home.change_schedule.shift_detail.view_model.ShiftTipsListViewModel

internal object UnEnterTipsComposables {
    /**
     * viewModel() returns the instance held by the nearest ViewModelStoreOwner, so recompositions
     * reuse one view model.
     */
    val unEnterTipsLambda: @Composable () -> Unit = {
        val tips: ShiftTipsListViewModel = viewModel()
        LazyColumn { UnEnterTipsListView.TipsListBuilder(tips).buildTipsList(this) }
    }
}
