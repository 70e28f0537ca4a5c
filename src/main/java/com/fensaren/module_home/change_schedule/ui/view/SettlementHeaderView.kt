/*
 * Draws the 42dp title row of the server settlement history. Each string in
 * AutoBatchSettlementHistoryViewModel's headers becomes one Text of equal width.
 */
package com.fensaren.module_home.change_schedule.ui.view

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.module_home.change_schedule.view_model.AutoBatchSettlementHistoryViewModel
import theme.AppColors2
import theme.AppTypography

/** Column titles of the server settlement history (the view model's headers), equal widths. */
@Composable
fun SettlementHeaderView() {
    // Other viewModel() calls for this class under the same owner return this instance, so they
    // read the same headers.
    val viewModel: AutoBatchSettlementHistoryViewModel = viewModel()
    Row(
        modifier = Modifier.fillMaxWidth().height(42.dp).background(AppColors2.headerBackground()),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Every title has weight 1f, so n titles split the width into n equal columns; with four
        // headers each column gets a quarter. An empty list leaves the row blank.
        viewModel.headers.forEach { title ->
            Text(text = title, style = AppTypography.body(), modifier = Modifier.weight(1f).padding(horizontal = 8.dp))
        }
    }
}
