/*
 * Adapts callers holding nullable view models to ThirdPartyHistoryPage and shows nothing until
 * both are present.
 */
package app.ui.orderhistory

import androidx.compose.runtime.Composable
import com.fensaren.module_order.OrderRecordViewModelV2
import com.fensaren.module_order_list.history.third_party.view_model.ThirdPartyHistoryViewModel

/** ThirdPartyHistoryPage with its view models named pageViewModel and orderViewModel; nothing without them. */
@JvmName("ThirdPartyHistoryPageByPageViewModel")
@Composable
fun ThirdPartyHistoryPage(
    pageViewModel: ThirdPartyHistoryViewModel?,
    orderViewModel: OrderRecordViewModelV2?,
) {
    // If either view model is null, the page composes nothing at all.
    if (pageViewModel == null || orderViewModel == null) return
    // Both are smart-cast to non-null here, so this call resolves to the overload taking viewModel
    // and orderRecordViewModel.
    ThirdPartyHistoryPage(viewModel = pageViewModel, orderRecordViewModel = orderViewModel)
}
