/*
 * Builds a dialog for choosing which products a kitchen receipt prints: a category list on the
 * left, and on the right an overall "all" toggle, a per-category "all" toggle and one checkbox row
 * per dish. Each composable fetches PrinterProductSettingViewModel through viewModel(), which
 * returns one instance per ViewModelStoreOwner and class, so all of them read and write the same
 * selection state. Clicking a category writes selectedCategoryIndex, which recomposes the left
 * highlight and the right dish list. Confirm copies the selection into
 * currentReceipt.printProductScope and only then closes the dialog; Cancel closes without writing.
 */
package app.printer.dialog

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel

import com.fensaren.data.dish.model.CategorizedDishesModel
import com.fensaren.module_common.ext.clickableNoIndication
import com.fensaren.module_common.ui.view.CommonCloseableDialog
import com.fensaren.module_common.ui.view.CommonDivider
import com.fensaren.module_common.ui.view.OutlineButton
import com.fensaren.module_common.ui.view.PrimaryButton
import com.fensaren.module_printer.R
import com.fensaren.module_printer.printer.printer_setting.detail.model.KitchenReceiptModel
import com.fensaren.module_printer.printer.printer_setting.detail.view_model.PrinterProductSettingViewModel


import theme.AppColors2
import theme.AppTypography

@Composable
fun PrinterProductSettingDialog() {
    // Resolved from the nearest ViewModelStoreOwner, so this is the same instance the left and
    // right views mutate.
    val productViewModel: PrinterProductSettingViewModel = viewModel()
    // Visibility comes from isReceiptVisible() and back press and outside taps are disabled, so
    // this dialog closes only through closeReceipt() in onDismiss or in either button.
    CommonCloseableDialog(
        modifier = Modifier
            .width(607.dp)
            .height(523.dp),
        isVisible = productViewModel.isReceiptVisible(),
        onDismiss = {
            productViewModel.closeReceipt()
        },
        dismissOnBackPress = false, dismissOnClickOutside = false,
    ) {
        Column(
            modifier = Modifier.padding(
                top = 40.dp,
            ),
        ) {
            // Fixed 395dp content height; the left pane takes 211dp and the right pane fills the
            // rest of the 607dp width.
            Row(
                modifier = Modifier.height(395.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                PrinterProductSettingLeftView()
                PrinterProductSettingRightView(
                    productViewModel.currentReceipt
                )
            }
            CommonDivider(
                color = AppColors2.divider(),
            )
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        vertical = 24.dp,
                    ),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.Top,
            ) {
                // Only closes the dialog and never touches currentReceipt.printProductScope, so
                // selection changes made here do not reach the receipt.
                OutlineButton(
                    modifier = Modifier
                        .padding(
                            end = 6.dp,
                        )
                        .width(152.dp),
                    text = stringResource(com.fensaren.module_common.R.string.common_cancel),
                    onClick = {
                        productViewModel.closeReceipt()
                    },
                )
                // Enabled state is read from selectAllEnabled.value, so Confirm follows whatever
                // rule the view model applies to that flag.
                PrimaryButton(
                    modifier = Modifier
                        .padding(
                            start = 6.dp,
                        )
                        .width(152.dp),
                    text = stringResource(R.string.common_confirm),
                    enabled = productViewModel.selectAllEnabled.value,
                    onClick = {
                        //判断是否是全部小票，否则采用品类信息
                        val isAll = productViewModel.isAllDishesSelected()
                        productViewModel.currentReceipt.printProductScope.set_print_all(isAll)
                        productViewModel.currentReceipt.isAllProduct().value = isAll
                        //处理菜品关联信息
                        productViewModel.currentReceipt.printProductScope.spu_scope_values =
                            productViewModel.dishNameMap.entries.map {
                                // Returns the key from the map lambda, so spu_scope_values becomes
                                // the list of every key in dishNameMap, in the map's iteration
                                // order.
                                return@map it.key
                            }
                        //处理品类关联信息
                        productViewModel.currentReceipt.printProductScope.category_scope_values =
                            productViewModel.selectedCategoryIds.toList()
                        productViewModel.closeReceipt()
                    },
                )
            }
        }
    }
}

/**
 * Draws one category row; the row is highlighted when its index equals selectedCategoryIndex, and
 * a tap stores its index there.
 */
@Composable
fun PrinterProductSettingLeftItem(
    index: Int,
    categorizedDishesModel: CategorizedDishesModel,
) {
    val productViewModel: PrinterProductSettingViewModel = viewModel()
    // Index-based comparison: if categoryList is reordered while a category is selected, the
    // highlight stays on the same position rather than the same category.
    val isItemSelected = index == productViewModel.selectedCategoryIndex.value
    val bacColor = if (isItemSelected) {
        AppColors2.selectedBackground()
    } else {
        AppColors2.panelBackground()
    }
    val textSyn = if (isItemSelected) {
        AppTypography.categoryText().copy(
            color = AppColors2.selectedText(),
        )
    } else {
        AppTypography.categoryText().copy(
            color = AppColors2.primaryText(),
        )
    }
    // The tap writes the shared state value, which recomposes this list and
    // PrinterProductSettingRightView with the new category's dishes.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(90.dp)
            .background(
                bacColor,
            )
            .clickableNoIndication { productViewModel.selectedCategoryIndex.value = index },
        contentAlignment = Alignment.CenterStart
    ) {
        Text(
            text = categorizedDishesModel.name,
            modifier = Modifier.padding(
                horizontal = 12.dp,
            ),
            style = textSyn,
        )
        // The 3dp indicator bar is drawn over the left edge of the Box, only for the selected row.
        if (isItemSelected)
            CommonDivider(
                modifier = Modifier
                    .fillMaxHeight()
                    .width(3.dp)
                    .align(
                        alignment = Alignment.CenterStart,
                    ),
                color = AppColors2.indicator(),
                thickness = 3.dp,
            )
    }
}

/**
 * ColumnScope receiver is needed for weight(1f), which lets this Row take the height left under
 * the header and top divider.
 */
@Composable
fun ColumnScope.PrinterProductSettingLeftItems() {
    val productViewModel: PrinterProductSettingViewModel = viewModel()
    // Row wraps the scrolling list and a trailing 1dp vertical divider that separates the left
    // pane from the right pane.
    Row(
        modifier = Modifier
            .weight(1f)
            .background(
                AppColors2.panelBackground(),
            ),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        LazyColumn(
            modifier = Modifier.weight(1f)
        ) {
            // Registers one lazy item per category; the index passed in is what selection compares
            // against, and each item carries its own bottom divider.
            for ((index, categorizedDishesModel) in productViewModel.categoryList.withIndex()) {
                item {
                    PrinterProductSettingLeftItem(
                        index,
                        categorizedDishesModel
                    )
                    CommonDivider(
                        color = AppColors2.lightDivider(),
                    )
                }
            }
        }
        CommonDivider(
            modifier = Modifier
                .fillMaxHeight()
                .width(1.dp),
            color = AppColors2.divider(),
            thickness = 1.dp,
        )
    }
}

/**
 * RowScope receiver matches its call inside the dialog's content Row; the column is fixed at 211dp
 * wide.
 */
@Composable
fun RowScope.PrinterProductSettingLeftView() {
    Column(
        modifier = Modifier
            .width(211.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = stringResource(R.string.print_link_product),
            modifier = Modifier
                .height(21.dp)
                .padding(
                    start = 40.dp,
                ),
            style = AppTypography.headerText().copy(
                color = AppColors2.primaryText(),
            ),
        )
        CommonDivider(
            modifier = Modifier.padding(
                top = 24.dp,
            ),
            color = AppColors2.divider(),
        )
        // Called inside this Column so its ColumnScope.weight fills the remaining height of the
        // 395dp row.
        PrinterProductSettingLeftItems()
    }
}

/**
 * Generic checkbox row: checked only switches the icon, and the whole row is tappable without a
 * ripple; the caller's onClick decides what toggling means.
 */
@Composable
fun PrinterProductSettingRightItem(
    checked: Boolean = false,
    content: String,
    subTitle: String? = null,
    onClick: () -> Unit = {},
) {
    Row(
        modifier = Modifier
            .height(21.dp)
            .padding(
                start = 40.dp,
            )
            .clickableNoIndication(
                onClick = { onClick() },
            ),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Image(
            painter = painterResource(
                id =
                    if (checked)
                        R.drawable.ic_common_white_select
                    else
                        R.drawable.ic_common_white_unselect,
            ),
            contentDescription = null,
            modifier = Modifier.size(20.dp),
            contentScale = ContentScale.FillBounds,
        )
        Text(
            text = content,
            modifier = Modifier.padding(
                start = 4.dp,
            ),
            style = AppTypography.itemText().copy(
                color = AppColors2.primaryText(),
            ),
            maxLines = 1,
        )
        // The secondary-colored subtitle is added only when subTitle is not null; the dish rows
        // pass none.
        subTitle?.apply {
            Text(
                text = subTitle,
                modifier = Modifier.padding(
                    start = 4.dp,
                ),
                style = AppTypography.itemText().copy(
                    color = AppColors2.secondaryText(),
                ),
            )
        }
    }
}

/**
 * Right pane: a global "all" toggle, then a scrolling list headed by a per-category "all" toggle
 * and followed by that category's dishes.
 */
@Composable
fun RowScope.PrinterProductSettingRightView(currentProduct: KitchenReceiptModel) {
    val productViewModel: PrinterProductSettingViewModel = viewModel()
    // Counts are read once per recomposition and shown as "(selected/total)", e.g. 3 of 10 dishes
    // gives "(3/10)".
    val dishCount = productViewModel.getDishCount()
    val selectedDishCount = productViewModel.getSelectedDishCount()
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        //全部
        PrinterProductSettingRightItem(
            checked = productViewModel.isAllDishesSelected(),
            content = stringResource(R.string.print_link_all),
            subTitle = "(${selectedDishCount}/${dishCount})",
            onClick = {
                if (productViewModel.isAllDishesSelected())
                    productViewModel.resetSelection()
                else
                    productViewModel.selectAll()
            },
        )
        CommonDivider(
            modifier = Modifier.padding(
                top = 24.dp,
            ),
            color = AppColors2.divider(),
        )
        //品类菜
        val currentDishes = productViewModel.getDishesInCategory(
            productViewModel.selectedCategoryIndex.value
        )
        //当前品类菜的总数量
        val currentDishesCount = currentDishes?.size ?: 0
        //选部品类菜数量
        val currentSelectedDishesCount =
            productViewModel.countSelectedInCategory(productViewModel.selectedCategoryIndex.value)
        // Gap between the divider and the list; each dish row adds its own 24dp spacer above it
        // instead of using list spacing.
        Spacer(modifier = Modifier.size(24.dp))
        LazyColumn(
            modifier = Modifier.weight(1f),
        ) {
            // Category-level toggle: when currentDishes is null the counts show "(0/0)" and the
            // click does nothing.
            item {
                PrinterProductSettingRightItem(
                    checked = productViewModel.isAllSelected(currentDishes),
                    content = stringResource(R.string.common_all),
                    subTitle = "(${currentSelectedDishesCount}/${currentDishesCount})",
                    onClick = {
                        if (currentDishes != null) {
                            // Removes every dish of the category when all are already selected,
                            // otherwise adds all of them, so a partly selected category becomes
                            // fully selected.
                            if (productViewModel.isAllSelected(currentDishes))
                                productViewModel.removeDishes(currentDishes)
                            else
                                productViewModel.addDishes(currentDishes)
                        }
                    },
                )
            }
            //品类菜的具体菜品
            currentDishes?.let {
                // One lazy item per dish; currentDishes is captured per recomposition, so
                // switching categories rebuilds this list.
                it.forEachIndexed { index, dish ->
                    item() {
                        Spacer(modifier = Modifier.size(24.dp))
                        // The checked icon and the click both use isDishSelectable(dish): when it
                        // is true the tap removes the dish, otherwise it selects it, so icon and
                        // action stay consistent.
                        PrinterProductSettingRightItem(
                            checked = productViewModel.isDishSelectable(dish),
                            content = dish.name,
                            onClick = {
                                if (productViewModel.isDishSelectable(dish)) {
                                    productViewModel.removeDish(dish)
                                } else
                                    productViewModel.selectDish(dish)
                            },
                        )
                        // True only for the final dish, e.g. with 5 dishes index 4 gives 4 + 1 ==
                        // 5, adding bottom space after the last row.
                        if (it.size == (index + 1)) {
                            Spacer(modifier = Modifier.size(24.dp))//填补最后一个的样式
                        }
                    }
                }
            }
        }
    }
}
