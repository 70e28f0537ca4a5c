/*
 * Provides the title bar, column header and list row of the server settlement history preview.
 * Header and row delegate to shared views.
 */
package app.changeschedule.singletons

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.fensaren.data.change_schedule.model.TransactionItem
import com.fensaren.module_home.R
import com.fensaren.module_home.change_schedule.ui.view.SettlementHeaderView
import theme.AppTypography

/*
 * The pieces of the server settlement history preview.
 */

@Composable
internal fun previewTopBar() {
    // Title bar with a fixed 52 dp height and 16 dp padding on every side.
    Text(
        text = stringResource(R.string.settlement_settlement_record),
        style = AppTypography.title(),
        modifier = Modifier.fillMaxWidth().height(52.dp).padding(16.dp),
    )
}

@Composable
internal fun previewListHeader() {
    // Uses the same header view as the settlement list.
    SettlementHeaderView()
}

@Composable
internal fun ListItem(showQuantity: Boolean, item: TransactionItem, formatDate: String?) {
    // Passes all three arguments unchanged to ServerSettlementListItemView.
    ServerSettlementListItemView(showQuantity, item, formatDate)
}
