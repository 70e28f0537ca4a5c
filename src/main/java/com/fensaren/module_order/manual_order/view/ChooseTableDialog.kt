/*
 * Shows a modal Compose dialog where the user picks one table from tables arranged in groups. Each
 * inner list is one group: it is laid out in a five-column grid under a full-width header row.
 * Only the chosen table number is kept, in dialog-local state. Confirm looks that number up across
 * all groups and passes the matching model, or null, to the caller. TableItemView draws a single
 * cell from the selected flag it is given, and a second overload with different parameter names
 * forwards straight to the main dialog.
 */
package com.fensaren.module_order.manual_order.view

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

import com.fensaren.data.table.model.TableListItemModel
import com.fensaren.module_common.ext.clickableNoIndication
import com.fensaren.module_common.ui.view.CommonDivider
import com.fensaren.module_common.ui.view.OutlineButton
import com.fensaren.module_common.ui.view.PrimaryButton
import com.fensaren.module_order.R

import theme.AppColors2
import theme.AppShapes
import theme.AppTypography

/**
 * Every inner list must be non-empty, because first() throws NoSuchElementException on an empty
 * group. Tapping outside the dialog, pressing back and pressing Cancel all call onDismissRequest.
 * Confirm only reports the choice through onConfirm and leaves closing the dialog to the caller.
 */
@Composable
fun ChooseTableDialog(
    tableList:List<List<TableListItemModel>>,
    initSelectedTableNum: String,
    onDismissRequest: () -> Unit,
    onConfirm:(TableListItemModel?) -> Unit
){

    // remember has no key, so if initSelectedTableNum changes while the dialog is showing, the
    // current pick is not reset. Tapping the selected cell again clears the pick.
    var selectedTableNum by remember {mutableStateOf(initSelectedTableNum)}

    // Turning off the platform default width lets the fixed 596dp width below take effect.
    Dialog(
        onDismissRequest  = onDismissRequest,
        properties = DialogProperties(
            usePlatformDefaultWidth = false
        )
    ){
        // The header, grid and button row are 60dp, 352dp and 88dp tall, which adds up to this
        // column's 500dp.
        Column(
            modifier = Modifier
                .width(596.dp)
                .height(500.dp)
                .background(
                    color = Color.White,
                    shape = AppShapes.large()
                )
        ){

            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(60.dp)
                    .padding(horizontal = 24.dp),
                contentAlignment = Alignment.CenterStart
            ){
                Text(
                    text = stringResource(R.string.order_choose_table),
                    style = AppTypography.title().copy(color = AppColors2.textPrimary())
                )
            }

            CommonDivider(color = AppColors2.divider())

            // The grid scrolls inside its fixed 352dp height when the groups need more rows than
            // fit.
            LazyVerticalGrid(
                columns = GridCells.Fixed(5),
                modifier = Modifier
                    .fillMaxWidth()
                    .height(352.dp)
                    .padding(horizontal = 24.dp, vertical = 16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp)
            ){

                // Each group adds its own items block in list order. For example, groups
                // [[A1,A2],[B1]] produce header A, A1, A2, header B, B1. The header's name comes
                // from the group's first table.
                tableList.forEach { itemList->

                    val tableGroup = itemList.first();

                    // A header row for the group, followed by its tables
                    val items = listOf(TableListItemModel(group_name = tableGroup.group_name,isTableGroup = true)) + itemList

                    // A header spans all 5 columns, so it always sits on its own row. Example: a
                    // group of 7 tables fills a row of 5 and a row of 2. The next header needs 5
                    // cells but only 3 are left, so it moves to a new row.
                    items(
                        count = items.size,
                        span = { index -> GridItemSpan(if(items[index].isTableGroup) 5 else 1) }
                    ){ index->

                        val item = items[index]
                        // Header entries are the synthetic models built above with isTableGroup
                        // set to true. They show a name only and cannot be clicked.
                        if(item.isTableGroup){
                            Column {
                                Spacer(modifier = Modifier.height(4.dp))

                                Text(
                                    text =  item.group_name,
                                    style = AppTypography.body().copy(color = AppColors2.textPrimary())
                                )

                                Spacer(modifier = Modifier.height(12.dp))
                            }
                        }else{
                            // Selection is matched by table_num alone. Tables in different groups
                            // that share a number all appear selected together.
                            TableItemView(
                                text = item.table_num,
                                selected = item.table_num == selectedTableNum,
                                onClick = {
                                    selectedTableNum = if(selectedTableNum == item.table_num) "" else item.table_num
                                }
                            )
                        }

                    }

                }

            }


            CommonDivider(color = AppColors2.divider())

            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(88.dp)
                    .padding(horizontal = 24.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp, Alignment.End),
                verticalAlignment = Alignment.CenterVertically
            ) {

                OutlineButton(
                    Modifier.widthIn(min = 140.dp),
                    Modifier.padding(horizontal = 12.dp),
                    stringResource(R.string.common_cancel),
                    onClick = onDismissRequest
                )

                PrimaryButton(
                    Modifier.widthIn(min = 140.dp),
                    Modifier.padding(horizontal = 12.dp),
                    stringResource(R.string.common_confirm),
                ){
                    // flatten keeps group order, so a number that appears more than once returns
                    // its first occurrence. firstOrNull gives null when nothing is selected or no
                    // table has that number.
                    onConfirm(
                        tableList.flatten()
                            .firstOrNull { it.table_num == selectedTableNum }
                    )
                }

            }


        }
    }
}

/**
 * Holds no state of its own. The parent owns the selection and passes it in as selected, then
 * changes it through onClick.
 */
@Composable
private fun TableItemView(
    text:String,
    selected:Boolean,
    onClick:()->Unit
){

    val selectedBorderColor = AppColors2.selectedBorder()
    val unselectedBorderColor = AppColors2.unselectedBorder()

    val selectedBackgroundColor = Color.White
    // When unselected, the fill uses the same colour as the unselected border, so the border
    // blends into the cell. A selected cell gets a white fill inside a border of the selected
    // colour.
    val unselectedBackgroundColor = AppColors2.unselectedBorder()

    // Selected text reuses the selected border colour, so the border and label match.
    val selectedTextColor = AppColors2.selectedBorder()
    val unselectedTextColor = AppColors2.textPrimary()

    // clip comes before border and background so the fill follows the rounded shape. The whole
    // box, including its padding, is the click target.
    Box(
        modifier = Modifier
            .widthIn(min = 100.dp)
            .heightIn(min = 40.dp)
            .clip(AppShapes.small())
            .border(
                width = 1.dp,
                color = if(selected) selectedBorderColor else unselectedBorderColor,
                shape = AppShapes.small()
            )
            .background(color = if(selected) selectedBackgroundColor else unselectedBackgroundColor)
            .clickableNoIndication(onClick = onClick),
        contentAlignment = Alignment.Center
    ){

        Text(
            modifier = Modifier
                .padding(horizontal = 12.dp),
            text = text,
            style = AppTypography.body().copy(
                color = if(selected) selectedTextColor else unselectedTextColor
            )
        )

        // The marker image is drawn only for the selected cell, overlaid on the top-end corner.
        // Its null contentDescription marks it as decorative for accessibility.
        if(selected){
            Image(
                modifier = Modifier
                    .size(size = 20.dp)
                    .align(alignment = Alignment.TopEnd),
                painter = painterResource(R.drawable.ic_common_text_selected),
                contentDescription = null
            )
        }
    }
}

/** The table picker with the groups as tableGroups; clearing the pick and confirming a table end it. */
@Composable
fun ChooseTableDialog(
    tableGroups: List<List<TableListItemModel>>,
    initTableNum: String,
    onClearClick: () -> Unit,
    onConfirmClick: (TableListItemModel?) -> Unit,
    unit: Unit = Unit,
) = ChooseTableDialog(tableList = tableGroups, initSelectedTableNum = initTableNum, onDismissRequest = onClearClick, onConfirm = onConfirmClick)
