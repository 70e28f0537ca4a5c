/*
 * Renders the transaction tips filter row together with one shared options dialog. Each filter
 * button opens the dialog by setting tipsEnabledState and storing its own key as the search
 * keyword. The dialog then reads that keyword to choose its options, decide which item is
 * highlighted, and pick the setter a selection calls. After any selection, onSearchChanged runs
 * and the dialog closes; dismissing only closes it.
 */
package app.transaction.view

import android.app.Activity
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import app.ui.filter.FilterOptionsDialog
import app.util.DateFormatter
import com.fensaren.module_common.ui.view.FilterBtn
import com.fensaren.module_common.ui.view.FilterDateBtn
import com.fensaren.module_order_list.transaction.TransactionTipsViewModel

@Composable
fun TransactionTipsFilterView(viewModel: TransactionTipsViewModel) {
    // The hosting activity is handed to the date filter.
    val activity = LocalContext.current as Activity
    val startTime = viewModel.startTime.value
    val endTime = viewModel.endTime.value

    Row(
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Confirmed start and end strings are parsed to milliseconds before updating the range.
        // Clearing sends 0 for both bounds.
        FilterDateBtn(
            activity = activity,
            startTime = startTime,
            endTime = endTime,
            onConfirm = { newStartTime, newEndTime ->
                viewModel.updateTimeRange(
                    DateFormatter.parseToMillis(newStartTime),
                    DateFormatter.parseToMillis(newEndTime)
                )
            },
            onClear = {
                viewModel.updateTimeRange(0, 0)
            }
        )

        // The status filter shown depends on the selected tab.
        if (viewModel.selectedTab.value == 0) {
            // Tab 0 offers the transaction status filter; any other tab value offers the tips
            // entry status filter instead.
            FilterBtn(
                title = viewModel.getFilterLabel("Transaction_Status"),
                onClick = {
                    viewModel.tipsEnabledState.value = true
                    viewModel.setSearchKeyword("Transaction_Status")
                }
            )
        } else {
            FilterBtn(
                title = viewModel.getFilterLabel("Transaction_Tips_Enter_Status"),
                onClick = {
                    viewModel.tipsEnabledState.value = true
                    viewModel.setSearchKeyword("Transaction_Tips_Enter_Status")
                }
            )
        }

        FilterBtn(
            title = viewModel.getFilterLabel("Transaction_PayChannel"),
            onClick = {
                viewModel.tipsEnabledState.value = true
                viewModel.setSearchKeyword("Transaction_PayChannel")
            }
        )

        // The server filter button appears only when canViewAllTransactions is true.
        if (viewModel.canViewAllTransactions.value) {
            FilterBtn(
                title = viewModel.getFilterLabel("Transaction_Server"),
                onClick = {
                    viewModel.tipsEnabledState.value = true
                    viewModel.setSearchKeyword("Transaction_Server")
                }
            )
        }
    }

    // Options dialog for the filter currently being edited; the selection
    // highlight comes from view model state.
    FilterOptionsDialog(
        enabled = viewModel.tipsEnabledState.value,
        options = viewModel.getFilterOptions(viewModel.searchKeyword),
        isSelected = { item, index ->
            when (viewModel.searchKeyword) {
                "Transaction_Status" -> viewModel.statusFilter?.let { it == item } ?: item.isEmpty()
                "Transaction_Tips_Enter_Status" -> viewModel.tipsStatusFilter?.let { it == item }
                    ?: item.isEmpty()

                "Transaction_PayChannel" -> {
                    // An empty item counts as selected only when no channel is chosen. Otherwise
                    // both the channel's pay_channel and the stored selectedPageSize must match,
                    // so index 2 is highlighted only if selectedPageSize is also 2.
                    val channel = viewModel.selectedPayChannel
                    if (item.isEmpty() && channel == null) {
                        true
                    } else {
                        channel?.pay_channel == item && viewModel.selectedPageSize == index
                    }
                }

                "Transaction_Server" -> viewModel.serverFilter?.let { it == item } ?: item.isEmpty()
                else -> false
            }
        },
        onSelected = { item, index ->
            when (viewModel.searchKeyword) {
                "Transaction_Status" -> {
                    // Status filters are keyed by emptiness alone: an empty item is the clear-all
                    // choice and stores null.
                    viewModel.setStatusFilter(if (item.isEmpty()) null else item)
                }

                "Transaction_Tips_Enter_Status" -> {
                    viewModel.setTipsStatusFilter(if (item.isEmpty()) null else item)
                }

                "Transaction_PayChannel" -> {
                    // Index 0 is the clear-all entry, so channel positions are shifted by one; for
                    // example, index 3 maps to payChannels[2]. getOrNull yields null past the end
                    // of the list, and the index is kept for the highlight check.
                    if (item.isNotEmpty() && index != 0) {
                        viewModel.setSelectedPayChannel(viewModel.payChannels.getOrNull(index - 1))
                        viewModel.setSelectedPageSize(index)
                    } else {
                        viewModel.setSelectedPayChannel(null)
                        viewModel.setSelectedPageSize(null)
                    }
                }

                "Transaction_Server" -> {
                    // The server filter clears on either an empty item or index 0.
                    viewModel.setServerFilter(if (item.isNotEmpty() && index != 0) item else null)
                }
            }

            viewModel.onSearchChanged()
            viewModel.tipsEnabledState.value = false
        },
        onDismiss = {
            viewModel.tipsEnabledState.value = false
        }
    )
}
