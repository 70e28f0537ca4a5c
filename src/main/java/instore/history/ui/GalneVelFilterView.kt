/*
 * Draws the in-store history filter bar: a date range button and buttons for order type, status,
 * payment method and, with permission, server, all sharing one options dialog. Each button sets
 * the view model's keyword and opens the dialog. On confirm, the dialog writes one value into the
 * matching view model list, calls onSearchChanged and closes. filterLabel turns the stored choice
 * back into button text by searching the same option lists, so stored values must match those in
 * filterOptions.
 */
package instore.history.ui

import androidx.compose.runtime.Composable
import app.common.util.StringResUtils
import com.fensaren.module_common.ext.orFalse
import app.payment.PayChannelFormatter
import app.ui.filter.FilterOptionsDialog
import app.util.DateFormatter
import com.fensaren.module_common.model.LabelValueBean
import com.fensaren.module_common.ui.view.FilterBtn
import com.fensaren.module_common.ui.view.FilterDateBtn
import com.fensaren.module_order_list.R
import com.fensaren.module_order_list.history.in_store.view_model.GalneVelViewModel

/**
 * The date button's confirmed start and end strings are converted to millisecond timestamps before
 * being passed to updateTimeRange; cancelling changes nothing.
 */
@Composable
fun GalneVelFilterView(viewModel: GalneVelViewModel) {
    // Timeframe filter
    FilterDateBtn(
        startTime = viewModel.startTime.value,
        endTime = viewModel.endTime.value,
        onConfirm = { start, end ->
            val startTs = DateFormatter.parseToMillis(start)
            val endTs = DateFormatter.parseToMillis(end)
            viewModel.updateTimeRange(startTs, endTs)
        },
        onCancel = {}
    )

    // Order type filter
    FilterBtn(
        label = filterLabel(viewModel, "order_type"),
        onClick = {
            viewModel.showFilter.value = true
            viewModel.setKeyword("order_type")
        }
    )

    // Order status filter
    FilterBtn(
        label = filterLabel(viewModel, "order_status"),
        onClick = {
            viewModel.showFilter.value = true
            viewModel.setKeyword("order_status")
        }
    )

    // Order payment method filter
    FilterBtn(
        label = filterLabel(viewModel, "order_payment_method"),
        onClick = {
            viewModel.showFilter.value = true
            viewModel.setKeyword("order_payment_method")
        }
    )

    // Order server filter
    if (viewModel.allCompletedOrderPermission.value) {
        // Shown only when allCompletedOrderPermission is true, so userId is set from this view
        // only with that permission.
        FilterBtn(
            label = filterLabel(viewModel, "order_server"),
            onClick = {
                viewModel.showFilter.value = true
                viewModel.setKeyword("order_server")
            }
        )
    }

    // One dialog serves every filter; which list it shows and edits depends on viewModel.keyword,
    // set by the button that opened it.
    FilterOptionsDialog(
        isVisible = viewModel.showFilter.value,
        options = filterOptions(viewModel.keyword, viewModel),
        isSelected = { value, index ->
            when (viewModel.keyword) {
                "order_type" -> {
                    // The order-type keyword reads statusFilters and the status keyword reads
                    // typeFilters; onConfirm and filterLabel use the same pairing, so all three
                    // must change together.
                    val list = viewModel.statusFilters
                    if (value.isEmpty() && list.isEmpty()) true else list.contains(value)
                }

                "order_payment_method" -> {
                    val list = viewModel.paymentFilters
                    // Payment entries can share a pay_channel value, so the row index must match
                    // too; the first channel sits at index 1, after the "all" entry.
                    if (value.isEmpty() && list.isEmpty()) true else
                        list.contains(value) && viewModel.selectedIndexes.contains(index)
                }

                "order_status" -> {
                    val list = viewModel.typeFilters
                    if (value.isEmpty() && list.isEmpty()) true else list.contains(value)
                }

                "order_server" -> {
                    val userId = viewModel.userId
                    // A null userId stands for all servers and selects the empty-value entry.
                    if (value.isEmpty() && userId == null) true else userId == value
                }

                else -> false
            }
        },
        onDismiss = {
            viewModel.showFilter.value = false
        },
        onConfirm = { value, index ->
            when (viewModel.keyword) {
                "order_type" -> {
                    if (value.isEmpty()) viewModel.setStatusFilters(emptyList())
                    else viewModel.setStatusFilters(listOf(value))
                }

                "order_payment_method" -> {
                    // Value and index are stored together so isSelected and filterLabel can tell
                    // apart channels with the same pay_channel.
                    if (value.isEmpty()) {
                        viewModel.setPaymentFilters(emptyList())
                        viewModel.setSelectedIndexes(emptyList())
                    } else {
                        viewModel.setPaymentFilters(listOf(value))
                        viewModel.setSelectedIndexes(listOf(index))
                    }
                }

                "order_status" -> {
                    if (value.isEmpty()) viewModel.setTypeFilters(emptyList())
                    else viewModel.setTypeFilters(listOf(value))
                }

                "order_server" -> {
                    // Index 0 is the "all servers" entry, so choosing it clears the user even if
                    // its value were non-empty.
                    if (value.isEmpty() || index == 0) viewModel.setUserId(null)
                    else viewModel.setUserId(value)
                }
            }
            viewModel.onSearchChanged()
            viewModel.showFilter.value = false
        }
    )
}

/**
 * viewModel may be null only for the order type and status lists; without it the payment and
 * server lists hold just their "all" entry.
 */
fun filterOptions(type: String, viewModel: GalneVelViewModel? = null): List<LabelValueBean> {
    return when (type) {
        "order_type" -> {
            listOf(
                LabelValueBean(StringResUtils.getStringResource(R.string.order_all_types), ""),
                LabelValueBean(StringResUtils.getStringResource(R.string.order_type_dine_in), "in-store"),
                LabelValueBean(StringResUtils.getStringResource(R.string.order_type_takeaway), "take-away"),
                LabelValueBean(StringResUtils.getStringResource(R.string.order_type_self_pick_up), "self_pick_up"),
                LabelValueBean(StringResUtils.getStringResource(R.string.order_type_delivery), "self_delivery")
            )
        }

        "order_status" -> {
            listOf(
                LabelValueBean(StringResUtils.getStringResource(R.string.order_all_status), ""),
                LabelValueBean(StringResUtils.getStringResource(R.string.order_status_completed), "PAID"),
                LabelValueBean(StringResUtils.getStringResource(R.string.order_status_refunded), "REFUNDED"),
                LabelValueBean(StringResUtils.getStringResource(R.string.order_status_canceled), "CANCELLED")
            )
        }

        "order_payment_method" -> {
            val items = mutableListOf(
                LabelValueBean(StringResUtils.getStringResource(R.string.order_all_payments), "")
            )
            viewModel?.payChannels?.forEach { channel ->
                val edcType = if ((channel.edcType?.isNotEmpty()).orFalse()) "(${channel.edcType})" else ""
                // Taken before the add, so it is the position the entry will have: with the "all"
                // entry at 0, the first channel gets 1, matching the index onConfirm stores.
                val index = items.size
                if (edcType.isNotEmpty()) {
                    // Building the list records the edc type per position in idToNameMap, which
                    // filterLabel reads back to pick the right label.
                    viewModel.idToNameMap[index] = channel.edcType
                }
                val remark = PayChannelFormatter.format(channel.pay_channel, channel.sub_channel) + edcType
                items.add(LabelValueBean(remark, channel.pay_channel))
            }
            items
        }

        "order_server" -> {
            val items = mutableListOf(
                LabelValueBean(StringResUtils.getStringResource(R.string.transaction_all_servers), "")
            )
            viewModel?.accountList?.forEach { user ->
                val nickname = user.nickname ?: user.account ?: ""
                val userId = user.user_id ?: ""
                items.add(LabelValueBean(nickname, userId))
            }
            items
        }

        else -> {
            listOf()
        }
    }
}

/**
 * Rebuilds the button text from the stored choice; if a stored value has no matching option, the
 * label is empty.
 */
fun filterLabel(viewModel: GalneVelViewModel, type: String): String {
    return when (type) {
        "order_type" -> {
            val filters = viewModel.statusFilters
            if (filters.isEmpty()) {
                StringResUtils.getStringResource(R.string.order_all_types)
            } else {
                filterOptions(type).find { filters.contains(it.value) }?.label ?: ""
            }
        }

        "order_status" -> {
            val filters = viewModel.typeFilters
            if (filters.isEmpty()) {
                StringResUtils.getStringResource(R.string.order_all_status)
            } else {
                filterOptions(type).find { filters.contains(it.value) }?.label ?: ""
            }
        }

        "order_payment_method" -> {
            val filters = viewModel.paymentFilters
            if (filters.isEmpty()) {
                StringResUtils.getStringResource(R.string.order_all_payments)
            } else {
                // The edc type remembered for the chosen index narrows the match. With no index or
                // no map entry it is empty, and since every label contains the empty string, the
                // first option with that pay_channel is taken.
                val remark = (if (viewModel.selectedIndexes.isNotEmpty()) {
                    viewModel.idToNameMap[viewModel.selectedIndexes[0]]
                } else {
                    null
                }) ?: ""
                // Passing viewModel rebuilds the channel list and rewrites idToNameMap after the
                // remark has already been read.
                filterOptions(type, viewModel).find {
                    filters.contains(it.value) && it.label.contains(remark)
                }?.label ?: ""
            }
        }

        "order_server" -> {
            // Any non-null userId is looked up among the server entries; null falls through to the
            // "all servers" text.
            viewModel.userId?.let {
                filterOptions(type, viewModel).find { entry -> it == entry.value }?.label ?: ""
            } ?: StringResUtils.getStringResource(R.string.transaction_all_servers)
        }

        else -> ""
    }
}
