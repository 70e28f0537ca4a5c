/*
 * Keeps composable lambdas for settlement history: one renders the whole page, the other renders a
 * single lazy-list row.
 */
package app.changeschedule.singletons

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.fensaren.data.change_schedule.model.UnSettledTransactionModel
import com.fensaren.module_common.ui.view.CommonDivider
import com.fensaren.module_home.change_schedule.ui.view.SettlementListItemView
import com.fensaren.module_home.change_schedule.ui.SettlementHistoryPage

internal object SettlementHistoryPageSingletons {
    val `lambda-1`: @Composable () -> Unit = {
        SettlementHistoryPage()
    }
    val `lambda-2`: @Composable LazyItemScope.(item: UnSettledTransactionModel?) -> Unit = { item: UnSettledTransactionModel? ->
        if (item != null) {
            SettlementListItemView(item)
            CommonDivider()
        }
    }
}
