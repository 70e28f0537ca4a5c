package order_history.third_party.ui

import androidx.compose.runtime.MutableState
import com.fensaren.module_order_list.history.third_party.view_model.ThirdPartyHistoryViewModel

/** Whether the filter options dialog of the third-party history is shown. */
internal val ThirdPartyHistoryViewModel.isRefreshing2: MutableState<Boolean>
    get() = showFilter
