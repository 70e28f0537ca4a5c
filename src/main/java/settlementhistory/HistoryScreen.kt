/*
 * Shows the settlement history screen by drawing SettlementHistoryPage and nothing else.
 */
package settlementhistory

import androidx.compose.runtime.Composable
import com.fensaren.module_home.change_schedule.ui.SettlementHistoryPage

/** The settlement history screen. */
@Composable
fun HistoryScreen() {
    SettlementHistoryPage()
}
