/*
 * Hosts the table-selection screen. A full-size Compose box draws the table content from
 * TableViewModel, and onCreate requests a refreshed table list. View-model events are then
 * collected, so a successful selection ends the activity with a result. The route path lets the
 * screen be opened through ARouter.
 */
package com.fensaren.module_table.ui.selectTable

import android.app.Activity
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.lifecycleScope
import com.alibaba.android.arouter.facade.annotation.Route
import com.fensaren.module_table.ui.tableList.tableContentView
import com.fensaren.module_table.view_model.TableViewModel
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.launch
import theme.AppColors

@Route(path = "/module_table/select_table_page")
@AndroidEntryPoint
class SelectTableActivity : Hilt_SelectTableActivity() {

    /**
     * Scoped to this activity, so the instance survives configuration changes and is the same one
     * passed to the composable and the collector.
     */
    val tableViewModel by viewModels<TableViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(color = AppColors.pageBackground),
                contentAlignment = Alignment.TopStart,
            ) {
                // Inside setContent, LocalContext is this activity, so the cast to Activity holds.
                tableContentView(tableViewModel, LocalContext.current as Activity)
            }
        }
        // Called from onCreate, so the refresh runs again each time the activity is recreated.
        tableViewModel.loadTables(refresh = true)
        collectEvent()
    }

    fun collectEvent() {
        val activity = this
        // lifecycleScope cancels this collection when the activity is destroyed.
        lifecycleScope.launch {
            tableViewModel.eventFlow().collect(EventCollector(this, activity))
        }
    }
}
