/*
 * Holds the Compose state for choosing which dishes and categories a kitchen receipt prints.
 * initScope resets the state, and loadCategories fetches the shop's categories. It then marks
 * dishes in dishNameMap and categories in selectedCategoryIds, either from the scope or all of
 * them when printAll is set. The select and remove methods change those two collections, and
 * isDishChecked reads both. applySelection writes the result back into the receipt that
 * openReceipt stored.
 */
package com.fensaren.module_printer.printer.printer_setting.detail.view_model

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.fensaren.data.dish.model.CategorizedDishesModel
import com.fensaren.data.dish.model.DishesModel
import com.fensaren.data.dish.repository.DishesRepository
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.export_db.entity.PrintProductScope
import com.fensaren.module_printer.printer.printer_setting.detail.model.KitchenReceiptModel

import app.common.util.ShopUtil

import kotlinx.coroutines.launch

class PrinterProductSettingViewModel(private val shopRepository: ShopRepository, private val dishesRepository: DishesRepository) : ViewModel() {

    private val isReceiptVisible = mutableStateOf(false)
    fun isReceiptVisible() = isReceiptVisible.value
    /**
     * This is a plain var, not Compose state. applySelection changes it in place, so openReceipt
     * must run first for the changes to reach the intended receipt.
     */
    var currentReceipt = KitchenReceiptModel()

    fun openReceipt(currentProduct: KitchenReceiptModel) {
        currentReceipt = currentProduct
        isReceiptVisible.value = true
    }

    fun closeReceipt() {
        isReceiptVisible.value = false
    }

    // Select All
    val selectAllEnabled = mutableStateOf(true)
    fun isAllDishesSelected() = isAllSelected(selectedDishes)
    val printAll = mutableStateOf(false)
    /**
     * printAll is set before loading because loadCategories reads printAll.value for each category
     * and dish. dishNameMap is cleared here because loadCategories never clears it.
     */
    fun initScope(printProductScope: PrintProductScope) {
        selectedDishes.clear()
        categoryList.clear()
        printAll.value = printProductScope.is_print_all
        dishNameMap.clear()
        selectedCategoryIds.clear()
        loadCategories(printProductScope)

    }

    // Reloads all categories and dishes, marking those in the scope (or all of them when printing everything)
    fun loadCategories(scope: PrintProductScope) {
        viewModelScope.launch {
            categoryList.clear()
            selectedCategoryIds.clear()
            selectedDishes.clear()
            // If the result fails, getOrNull yields null and the block is skipped, so the lists
            // stay empty.
            val r = dishesRepository.getCategories(ShopUtil.getShopId2(shopRepository))
            r.getOrNull()?.let {
                for (category in it) {
                    if (printAll.value) {
                        selectedCategoryIds.add(category.category_id)
                    } else {
                        if (scope.category_scope_values.contains(category.category_id)) {
                            selectedCategoryIds.add(category.category_id)
                        }
                    }
                    categoryList.add(category)
                    category.dishes_list?.let { dishes ->
                        for (dish in dishes) {
                            if (printAll.value) {
                                dishNameMap[dish.id] = category.name
                            } else {
                                if (scope.spu_scope_values.contains(dish.id)) {
                                    dishNameMap[dish.id] = category.name
                                }
                            }
                            // Every dish is added whatever the scope, so selectedDishes and
                            // dishCount cover all loaded dishes. Which dishes are checked is kept
                            // in dishNameMap and selectedCategoryIds.
                            selectedDishes.add(dish)
                        }

                    }
                }
            }
        }
    }

    val dishCount: Int
        get() = selectedDishes.size


    val getSelectedDishCount: Int
        get() = if (isAllDishesSelected()) {
            selectedDishes.size
        } else {
            selectedDishes.count { isDishChecked(it) }
        }

    /**
     * A null or empty list counts as not all selected, so a category with no dishes never becomes
     * fully selected in selectDish.
     */
    fun isAllSelected(dishList: List<DishesModel>?): Boolean {
        return if (dishList.isNullOrEmpty()) {
            false
        } else {
            dishList.all { isDishChecked(it) }
        }
    }

    val categoryList = mutableStateListOf<CategorizedDishesModel>()
    fun getDishesInCategory(index: Int): List<DishesModel>? {
        return if (index in categoryList.indices) categoryList[index].dishes_list else null
    }

    fun countSelectedInCategory(index: Int): Int = getDishesInCategory(index)?.count { isDishChecked(it) } ?: 0

    /**
     * A dish is checked if its id has a non-empty value in dishNameMap or if any of its category
     * ids is selected. For example, a dish in c1 and c2 is checked when c2 is selected, even with
     * no map entry.
     */
    fun isDishChecked(model: DishesModel): Boolean {
        return isDishNameSelected(model) || isCategorySelected(model)
    }

    fun isDishSelectable(model: DishesModel): Boolean {
        return isDishChecked(model)
    }

    val selectedDishes = mutableStateListOf<DishesModel>()
    val selectedCategoryIndex = mutableStateOf(0)
    val dishNameMap = mutableStateMapOf<String, String>()
    val selectedCategoryIds = mutableStateListOf<String>()
    fun isCategorySelected(model: DishesModel): Boolean {
        val categoryIds = model.category_list ?: emptyList()
        return selectedCategoryIds.intersect(categoryIds.toSet()).isNotEmpty()
    }

    fun isDishNameSelected(model: DishesModel): Boolean {
        return dishNameMap[model.id]?.isNotEmpty() == true
    }

    /**
     * selectedCategoryIndex must be a valid index into categoryList, or this lookup throws. Once
     * this category's id is dropped, its dishes stay checked only through their own map entries.
     */
    fun removeDish(model: DishesModel) {
        dishNameMap.remove(model.id)
        selectedCategoryIds.remove(categoryList[selectedCategoryIndex.value].category_id)
    }

    fun addDishes(dishList: List<DishesModel>) {
        dishList.forEach {
            dishNameMap[it.id] = it.name
        }
        selectedCategoryIds.add(categoryList[selectedCategoryIndex.value].category_id)
    }

    fun removeDishes(dishList: List<DishesModel>) {
        dishList.forEach {
            dishNameMap.remove(it.id)
        }
        selectedCategoryIds.remove(categoryList[selectedCategoryIndex.value].category_id)
    }

    /**
     * This rebuilds selectedCategoryIds from empty, so isAllSelected depends only on dishNameMap.
     * For example, if A is already marked, selecting B brings back the id of a category holding A
     * and B.
     */
    fun selectDish(model: DishesModel) {
        dishNameMap[model.id] = model.name
        selectedCategoryIds.clear()
        val fullSelectedCategories = categoryList.filter { isAllSelected(it.dishes_list) }
        val ids = fullSelectedCategories.map { it.category_id }
        if (ids.isNotEmpty()) {
            selectedCategoryIds.addAll(ids)
        }
    }

    /**
     * This marks every loaded dish and every category id, so isAllDishesSelected becomes true
     * whenever dishes exist.
     */
    fun selectAll() {
        printAll.value = true
        selectedDishes.forEach {
            dishNameMap[it.id] = it.name
        }
        selectedCategoryIds.clear()
        categoryList.forEach {
            selectedCategoryIds.add(it.category_id)
        }
    }

    fun resetSelection() {
        printAll.value = false
        dishNameMap.clear()
        selectedCategoryIds.clear()
    }

    /**
     * The local printAll hides the field and is recomputed from the current checks. The dish ids
     * written are the keys of dishNameMap.
     */
    fun applySelection() {
        val printAll = isAllDishesSelected()
        currentReceipt.printProductScope.is_print_all = printAll
        currentReceipt.isAllProduct.value = printAll
        currentReceipt.printProductScope.spu_scope_values = dishNameMap.map { it.key }
        currentReceipt.printProductScope.category_scope_values = selectedCategoryIds.toList()
    }
}
