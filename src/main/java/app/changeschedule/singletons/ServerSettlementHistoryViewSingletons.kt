/*
 * Holds preview content as composable lambda values: one shows the top bar alone, the other a
 * padded column with a list header and two sample transaction rows.
 */
package app.changeschedule.singletons

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.fensaren.module_common.ui.view.CommonDivider

internal object ServerSettlementHistoryViewSingletons {
    val `lambda-1`: @Composable () -> Unit = {
        previewTopBar()
    }
    val `lambda-2`: @Composable () -> Unit = {
        Column(modifier = Modifier.padding(12.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            previewListHeader()
            // Indices 0 and 1 match the two rows sampleTransactions returns, and each call builds
            // a fresh list.
            ListItem(true, sampleTransactions()[0], "2026-04-15 02:30 PM")
            // The divider sits only between the two rows, not after the last.
            CommonDivider()
            ListItem(true, sampleTransactions()[1], "2026-04-15 03:45 PM")
        }
    }
}
