/*
 * Builds the order-history filter bar: a date-range button that hands parsed start and end millis
 * to the view model, and a status button whose label comes from statusLabel. Pressing the status
 * button sets isRefreshing2 to true and keywords to "order_status", which opens
 * FilterOptionsDialog with the list from orderStatusOptions. Confirming writes the chosen value
 * into status, calls onSearchChanged and closes the dialog by resetting isRefreshing2.
 */
package order_history.third_party.ui

import androidx.compose.runtime.Composable
import app.common.util.StringResUtils
import app.ui.filter.FilterOptionsDialog
import app.util.DateFormatter
import com.fensaren.module_common.model.LabelValueBean
import com.fensaren.module_common.ui.view.FilterBtn
import com.fensaren.module_common.ui.view.FilterDateBtn
import com.fensaren.module_order_list.R
import com.fensaren.module_order_list.history.third_party.view_model.ThirdPartyHistoryViewModel

@Composable
fun FilterView(viewModel: ThirdPartyHistoryViewModel) {
    FilterDateBtn(startMillis = viewModel.orderStartTime.value, endMillis = viewModel.orderEndTime.value, onConfirm = { start, end ->
        viewModel.setOrderTimeRange(DateFormatter.parseToMillis(start), DateFormatter.parseToMillis(end))
    }) {}

    FilterBtn(statusLabel(viewModel, "order_status")) {
        viewModel.isRefreshing2.value = true
        viewModel.keywords = "order_status"
    }

    // An option counts as selected only while keywords is "order_status"; the empty "all" value
    // matches when status is empty, and otherwise status must equal the option value exactly.
    FilterOptionsDialog(
        viewModel.isRefreshing2.value,
        orderStatusOptions(viewModel.keywords),
        { value, color ->
            viewModel.keywords == "order_status" && (if (value.isEmpty()) viewModel.status.isEmpty() else viewModel.status == value)
        },
        { viewModel.isRefreshing2.value = false },
        { value, color ->
            if (viewModel.keywords == "order_status") {
                viewModel.status = value.ifEmpty { "" }
            }
            viewModel.onSearchChanged()
            viewModel.isRefreshing2.value = false
        },
    )
}

fun orderStatusOptions(type: String): List<LabelValueBean> {
    return when (type) {
        "order_status" -> {
            // The empty value stands for all statuses, so picking it clears the status filter, and
            // statusLabel maps an empty status back to this same label.
            listOf(
                LabelValueBean(StringResUtils.getStringResource(R.string.order_all_status), ""),
                LabelValueBean(StringResUtils.getStringResource(R.string.order_status_completed), "PAID"),
                LabelValueBean(StringResUtils.getStringResource(R.string.order_status_refunded), "REFUNDED"),
                LabelValueBean(StringResUtils.getStringResource(R.string.order_status_canceled), "CANCELLED"),
            )
        }
        else -> emptyList()
    }
}


fun statusLabel(viewModel: ThirdPartyHistoryViewModel, type: String): String {
    var status = ""
    when (type) {
        "order_status" -> {
            val key = viewModel.status
            status = if (key.isEmpty()) {
                StringResUtils.getStringResource(R.string.order_all_status)
            } else {
                // A status not in the option list, such as an unknown code, yields an empty label
                // rather than a fallback text.
                orderStatusOptions(type).find { key == it.value }?.label ?: ""
            }
        }
        else -> {}
    }
    return status
}
