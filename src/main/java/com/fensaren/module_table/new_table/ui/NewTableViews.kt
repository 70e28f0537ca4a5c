package com.fensaren.module_table.new_table.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.common.util.MoneyFormatter
import com.fensaren.data.table.model.TableListItemModel
import com.fensaren.module_common.model.EventModel
import com.fensaren.module_table.view_model.TableViewModel
import table.layout.item.TableDropDownMenu
import theme.AppColors
import theme.AppTypography

/*
 * The parts of the table plan page around the table grid: the table card, the status filter bar
 * (bottom bar or header, depending on where the group tabs are), and the search content.
 */

/** The table grid as the page content calls it (a click on a table goes to [onClickCallBack]). */
@Composable
fun NewTableListView(
    isSearching: Boolean,
    viewModel: TableViewModel,
    modifier: Modifier = Modifier,
    isSelectMode: Boolean,
    columns: Int = 6,
    onClickCallBack: (TableListItemModel) -> Unit
) {
    NewTableListView(
        isSearching = isSearching,
        viewModel = viewModel,
        modifier = modifier,
        isLayoutEnabled = viewModel.isTableLayoutEnabled && !isSelectMode,
        columns = columns,
        onClick = onClickCallBack
    )
}

/** The page content under the names the table activity and fragment use. */
@Composable
fun NewTablePageContentView(viewModel: TableViewModel, innerPadding: PaddingValues) {
    NewTablePageContentView(isSearching = false, viewModel = viewModel, paddingValues = innerPadding)
}

@Composable
fun NewTablePageContentView(paddingValues: PaddingValues, tableViewModel: TableViewModel) {
    NewTablePageContentView(isSearching = false, viewModel = tableViewModel, paddingValues = paddingValues)
}

/** The search page content (the table fragment's name for it). */
@Composable
fun NewTablePageGroupContentView(viewModel: TableViewModel, paddingValues: PaddingValues) {
    NewTableContent(viewModel, paddingValues)
}

/** Background of a table card by the table's status. */
private fun statusColor(status: String): Color = when (status) {
    "empty" -> AppColors.surface
    "to_confirm" -> Color(0xFFFFF3E0)
    "to_pay" -> Color(0xFFE3F2FD)
    "paid" -> Color(0xFFE8F5E9)
    else -> Color(0xFFF5F5F5)
}

private fun statusBorder(status: String): Color = when (status) {
    "empty" -> Color(0xFFBDBDBD)
    "to_confirm" -> Color(0xFFFB8C00)
    "to_pay" -> Color(0xFF1E88E5)
    "paid" -> Color(0xFF43A047)
    else -> Color(0xFF757575)
}

/**
 * One table of the grid: number, status colour, diners, the unpaid amount and the time in use.
 * A click opens it ([onClick]); the menu button selects it ([onSelect], opening its drop-down
 * menu: temporary QR codes, quick checkout, transfer); the amount row offers checkout ([onCheckout]).
 */
@Composable
fun TableListItemCard(
    item: TableListItemModel,
    isLayoutEnabled: Boolean,
    onSelect: () -> Unit,
    onClick: () -> Unit,
    onCheckout: () -> Unit,
) {
    Box(
        modifier = Modifier
            .padding(top = 8.dp)
            .fillMaxWidth()
            .height(120.dp)
            .background(statusColor(item.status), RoundedCornerShape(12.dp))
            .border(2.dp, statusBorder(item.status), RoundedCornerShape(12.dp))
            .clickable { onClick() }
    ) {
        Column(modifier = Modifier.fillMaxSize().padding(10.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = item.table_num,
                    style = AppTypography.titleLarge(),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.weight(1f)
                )
                IconButton(onClick = onSelect, modifier = Modifier.width(32.dp).height(32.dp)) {
                    Icon(Icons.Filled.MoreVert, contentDescription = null)
                }
            }
            item.number_of_diners?.let {
                Text(text = "$it", style = AppTypography.body())
            }
            Spacer(modifier = Modifier.weight(1f))
            val amount = item.unpaid_amount ?: item.table_order_amount
            if (!item.order_ids.isNullOrEmpty() && amount != null) {
                Text(
                    text = MoneyFormatter.formatMoney(amount),
                    style = AppTypography.body(),
                    modifier = Modifier.clickable { onCheckout() }
                )
            }
            item.use_duration?.let {
                Text(text = "${it / 60}'", style = AppTypography.caption())
            }
        }
        TableDropDownMenu(item)
    }
}

/**
 * The status filter (all / available / to confirm / unpaid) with the number of tables in each;
 * the bar under the grid when the group tabs are in the header.
 */
@Composable
fun NewTableBottomBar(viewModel: TableViewModel) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(64.dp)
            .background(AppColors.surface)
            .padding(horizontal = 20.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        TableStatusFilterTabs(viewModel, Modifier.weight(1f))
    }
}

/** The same bar under the name the table fragment uses. */
@Composable
fun TableBottomBar(viewModel: TableViewModel) {
    NewTableBottomBar(viewModel)
}

/** The status filter in the header, when the group tabs are in the left column. */
@Composable
fun HomeStateHolder(modifier: Modifier, viewModel: TableViewModel) {
    TableStatusFilterTabs(viewModel, modifier)
}

@Composable
private fun TableStatusFilterTabs(viewModel: TableViewModel, modifier: Modifier) {
    LazyRow(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        items(viewModel.filterTabs) { tab ->
            val status = viewModel.statusFilterMap[tab]
            val count = viewModel.tableStatusCountMap[status ?: "ALL"] ?: 0
            val selected = viewModel.statusFilter.value == tab
            Box(
                modifier = Modifier
                    .background(
                        if (selected) AppColors.primary() else AppColors.surface,
                        RoundedCornerShape(18.dp)
                    )
                    .border(1.dp, AppColors.primary(), RoundedCornerShape(18.dp))
                    .clickable { viewModel.changeStatusFilter(tab) }
                    .padding(horizontal = 16.dp, vertical = 8.dp)
            ) {
                Text(
                    text = "$tab ($count)",
                    style = AppTypography.body(),
                    color = if (selected) Color.White else AppColors.primary()
                )
            }
        }
    }
}

/**
 * Search by table number: the input over the search results (a free table picked while choosing
 * a table for an order is handed back at once).
 */
@Composable
fun NewTableContent(viewModel: TableViewModel, innerPadding: PaddingValues) {
    Column(modifier = Modifier.fillMaxSize().padding(innerPadding)) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            OutlinedTextField(
                value = viewModel.searchInput.value,
                onValueChange = { viewModel.changeSearchInput(it) },
                singleLine = true,
                modifier = Modifier.weight(1f)
            )
            IconButton(onClick = {
                viewModel.searchOrderState.value = false
                viewModel.resetSearch()
            }) {
                Icon(Icons.Filled.Close, contentDescription = null)
            }
        }
        NewTablePageContentView(isSearching = true, viewModel = viewModel, paddingValues = PaddingValues(0.dp))
    }
}

/** An event with its data under the name some callers give it. */
internal fun EventModel(event: String, params: Any?): EventModel = EventModel(event, data = params)
