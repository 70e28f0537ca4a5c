/*
 * Builds the table page's group selectors in Compose: a vertical sidebar list, a horizontal tab
 * strip, and the header bar that hosts the strip next to the search, entry and mode toggle
 * actions. Every selector reads the same TableViewModel state: tableGroupFilters for the groups,
 * selectedGroupId to mark the active one, and tableGroupCountMap for the count before the slash. A
 * tap on any group calls selectGroup, so the sidebar and the strip stay in step. A synthetic group
 * with id "ALL" stands for every table and takes its total from getTotalTableCount.
 */
package com.fensaren.module_table.new_table.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import app.shift.ShopSettingsStore
import app.ui.button.ChipSurface
import app.ui.button.CommonButton
import app.ui.button.DrawableIconButton
import app.ui.button.GiftCardChip
import theme.AppColors
import theme.AppShapes
import theme.AppTypography

import com.blankj.utilcode.util.StringUtils
import com.fensaren.data.table.model.TableFilterGroupListItemModel
import com.fensaren.module_common.ui.view.CommonDivider
import com.fensaren.module_home.new_ui.view.HomeHeaderEntryView
import com.fensaren.module_table.R
import com.fensaren.module_table.view_model.TableViewModel

@Composable
fun NewTablePageGroupColumnView(viewModel: TableViewModel) {

    // The synthetic "ALL" entry is rebuilt on each recomposition. It is matched by its id, so its
    // count comes from tableGroupCountMap under the "ALL" key and falls back to 0 when that key is
    // absent.
    val allGroup = TableFilterGroupListItemModel("ALL", StringUtils.getString(R.string.common_all))

    LazyColumn(
        contentPadding = PaddingValues(bottom = 100.dp),
        modifier = Modifier
            .width(160.dp)
            .fillMaxHeight()
            .background(AppColors.sidebarBackground()),
        verticalArrangement = Arrangement.Top
    ) {
        val groupList = viewModel.tableGroupFilters
        // Gives the position of the selected group among the real groups, or -1 when nothing
        // matches. For example, -1 results when "ALL" is selected and no real group has that id.
        // The divider flags below are all derived from this index.
        val activeIdx = groupList.indexOfFirst {
            viewModel.selectedGroupId.value == it.group_id
        }
        // When "ALL" is selected, activeIdx is -1, so forceHideDividers is true and showTopDivider
        // is false. When the first real group is selected, activeIdx is 0, so both flags are true.
        item {
            GiftCardChip(
                text = stringResource(R.string.order_all)
                    + " (${viewModel.tableGroupCountMap[allGroup.group_id] ?: 0}" + "/${viewModel.getTotalTableCount()})",
                isActive = viewModel.selectedGroupId.value == allGroup.group_id,
                showTopDivider = activeIdx == 0,
                showBottomDivider = false,
                forceHideDividers = activeIdx <= 0,
                onClick = {
                    viewModel.selectGroup(allGroup.group_id)
                }
            )

        }
        // The divider flags mark the neighbours of the active row. With activeIdx = 2, row 1 gets
        // showTopDivider, row 3 gets showBottomDivider, and row 2 is forced to hide its dividers.
        // A group with a null number_of_tables shows 0 as its total.
        itemsIndexed(viewModel.tableGroupFilters) { index, item ->
            val isActive = viewModel.selectedGroupId.value == item.group_id
            GiftCardChip(
                text = item.name
                + " (${viewModel.tableGroupCountMap[item.group_id] ?: 0}/${item.number_of_tables ?: 0})",
                isActive = isActive,
                showTopDivider = activeIdx - 1 == index,
                showBottomDivider = activeIdx + 1 == index,
                forceHideDividers = isActive || activeIdx == index,
                onClick = {
                    viewModel.selectGroup(item.group_id)
                }
            )
        }
    }
}

/**
 * Draws one tab per group in a horizontal strip, with an optional leading "ALL" tab. Each tab
 * shows the group name and its count as "counted/total".
 */
@Composable
fun NewTablePageGroupContentView(
    isAllTabShow: Boolean,
    modifier: Modifier,
    viewModel: TableViewModel
) {
    val count = viewModel.tableGroupFilters.size
    // With 3 groups, pageCount is 4 when the ALL tab is shown and 3 when it is not. This keeps the
    // tab indexes aligned with the index mapping below.
    val pageCount = if (isAllTabShow) count + 1 else count
    val allGroup = TableFilterGroupListItemModel("ALL", StringUtils.getString(R.string.common_all))
    LazyRow(
        modifier = modifier
            .fillMaxHeight(),
        horizontalArrangement = Arrangement.spacedBy(0.dp, Alignment.Start),
        verticalAlignment = Alignment.CenterVertically
    ) {
        items(pageCount) { index ->
            // When shown, the "ALL" tab takes index 0 and shifts the real groups by one
            val groupModel = if (isAllTabShow) {
                if (index == 0) allGroup else viewModel.tableGroupFilters[index - 1]
            } else {
                viewModel.tableGroupFilters[index]
            }
            // isActive selects the tab's fill and background colour. The matching isSelected
            // inside the Box picks the text style and colour from the same comparison.
            val isActive = viewModel.selectedGroupId.value == groupModel.group_id
            ChipSurface(
                selected = isActive,
                activeFillColor = AppColors.selectedTabBackground(),
                activeBorderColor = AppColors.headerBackground(),
                activeTextColor = AppColors.primary(),
                content = {
                    Box(
                        modifier = Modifier
                            .widthIn(min = 120.dp)
                            .height(54.dp)
                            .clip(RoundedCornerShape(topEnd = 12.dp, topStart = 12.dp))
                            .background(if (isActive) AppColors.selectedTabBackground() else AppColors.headerBackground()),
                        contentAlignment = Alignment.Center
                    ) {
                        val isSelected = viewModel.selectedGroupId.value == groupModel.group_id
                        // The "ALL" tab is detected by its id. It uses the status_all string, not
                        // the order_all string used in the sidebar, and divides by
                        // getTotalTableCount instead of number_of_tables.
                        Text(
                            text = (if (groupModel.group_id == "ALL") stringResource(R.string.status_all) else groupModel.name)
                            + " (${viewModel.tableGroupCountMap[groupModel.group_id] ?: 0}/${
                            if (groupModel.group_id == "ALL"
                            ) viewModel.getTotalTableCount() else groupModel.number_of_tables ?: 0
                            })",
                            modifier = Modifier
                                .padding(horizontal = 12.dp),
                            style = (if (isSelected) AppTypography.tabSelected() else AppTypography.tabNormal()).copy(
                                color = if (isSelected) AppColors.selectedText() else AppColors.unselectedText()
                            )
                        )
                    }
                },
                onClick = {
                    viewModel.selectGroup(groupModel.group_id)
                })
            // Only the last tab (index pageCount - 1) gets no trailing divider. For example, with
            // the ALL tab shown, 3 groups give 4 tabs and dividers after the first
            // three.
            if (index != pageCount - 1) {
                CommonDivider(
                    modifier = Modifier
                        .width(1.dp)
                        .height(20.dp),
                    color = AppColors.gray())
            }
        }
    }
}

/**
 * Header bar: a weighted left area fills the space that the fixed-width actions on the right leave
 * free.
 */
@Composable
fun NewTablePageGroupView(
    viewModel: TableViewModel
) {
    Row(
        modifier = Modifier
            .height(60.dp)
            .fillMaxWidth()
            .background(AppColors.headerBackground()),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // In layout mode the strip is always used but gets isAllTabShow = false, so it drops the
        // ALL tab. In list mode the strip appears only when ShopSettingsStore reports it is
        // available. Otherwise HomeStateHolder takes the same weighted slot.
        if (ShopSettingsStore.instance.isAvailable() || viewModel.isTableLayoutShown()) {
            NewTablePageGroupContentView(!viewModel.isTableLayoutShown(), Modifier.weight(1f), viewModel)
        } else {
            HomeStateHolder(Modifier
                    .weight(1f)
                    .padding(horizontal = 20.dp), viewModel)
        }
        // The right-hand actions are laid out left to right: search, header entry, then the mode
        // toggle.
        Row(
            modifier = Modifier
                .fillMaxHeight()
                .padding(start = 20.dp),
            horizontalArrangement = Arrangement.spacedBy(0.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Search is offered only in list mode and calls gotoSearchOrder.
            if (!viewModel.isTableLayoutShown()) {
                DrawableIconButton(com.fensaren.module_home.R.drawable.ic_home_search, 0) {
                    viewModel.gotoSearchOrder()
                }
            }
            // The header entry needs both checks to pass: it must be neither hidden nor disabled.
            if (!viewModel.isHeaderEntryHidden() && !viewModel.isHeaderEntryDisabled()) {
                HomeHeaderEntryView()
            }
            // The mode toggle and its trailing 20.dp spacer appear together, and only when table
            // layout is enabled.
            if (viewModel.isTableLayoutEnabled()) {
                TableLayoutTabView(viewModel)
                Spacer(modifier = Modifier.size(20.dp))
            }
        }
    }
}

/**
 * Two-button segmented toggle between list mode and layout mode. The button for the current mode
 * gets the primary fill with a white icon, and the other stays transparent with a gray icon.
 */
@Composable
fun TableLayoutTabView(viewModel: TableViewModel) {
    Row(
        modifier = Modifier
            .height(36.dp)
            .clip(AppShapes.tabGroup())
            .background(AppColors.tabGroupBackground())
            .padding(horizontal = 3.dp),
        horizontalArrangement = Arrangement.spacedBy(2.dp, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The list button leaves layout mode through dismissTableLayout. Its colours are the
        // inverse of the layout button's colours.
        CommonButton(
            tint = if (viewModel.isTableLayoutShown()) Color.Transparent else AppColors.primary(),
            modifier = Modifier
                .height(30.dp)
                .width(36.dp)
                .clip(AppShapes.tabButton()),
            contentPadding = 20.dp,
            prefixIcon = painterResource(R.drawable.ic_table_list),
            iconTint = if (viewModel.isTableLayoutShown()) AppColors.gray() else Color.White,
            onClick = {
                viewModel.dismissTableLayout()
            }
        )
        // The layout button enters layout mode through showTableLayout. The next recomposition
        // then drops the ALL tab and the search button, because both depend on isTableLayoutShown.
        CommonButton(
            tint = if (viewModel.isTableLayoutShown()) AppColors.primary() else Color.Transparent,
            modifier = Modifier
                .height(30.dp)
                .width(36.dp)
                .clip(AppShapes.tabButton()),
            contentPadding = 20.dp,
            prefixIcon = painterResource(R.drawable.ic_table_layout),
            iconTint = if (viewModel.isTableLayoutShown()) Color.White else AppColors.gray(),
            onClick = {
                viewModel.showTableLayout()
            }
        )
    }

}
