/*
 * Drives the special discount flow at checkout. showDishList and applyDiscount take in the bill's
 * dishes. applyDiscount splits each dish into single units and regroups identical ones into the
 * observable dishes list. The user's picks are kept in dishesByUid with per-spuName counts, and
 * calculateDiscounts writes a discount model onto every picked unit. applyDiscount must run first,
 * since it stores the setting that calculateDiscounts reads and clears any old selection. Groups
 * are parents whose subItems hold single units, and search, selection and regrouping all walk that
 * tree.
 */
package com.fensaren.module_checkout.special_discount.view_model

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.ViewModel
import com.fensaren.data.checkout.fee.model.CurrencySetting
import com.fensaren.data.checkout.fee.model.FeeV2CalcDishDiscountResultModel
import com.fensaren.data.checkout.model.ShareQuantity
import com.fensaren.data.checkout.model.SpecialDiscountModel
import com.fensaren.data.checkout.model.decimalPart
import com.fensaren.data.checkout.model.integerPart
import com.fensaren.data.checkout.model.plus
import com.fensaren.data.shop.model.SpecialDiscountSettingModel
import com.fensaren.module_checkout.model.UnpaidDishesModel
import com.fensaren.module_checkout.model.getSalePriceBeforeTax
import fee.FeeCalculator
import java.math.BigDecimal
import java.util.UUID
import app.common.util.MoneyFormatter

class SpecialDiscountViewModel : ViewModel() {

    /**
     * Stored by applyDiscount; while this is null, calculateDiscounts only resets the selection.
     */
    var discountSetting: SpecialDiscountSettingModel? = null
    /**
     * The bill's dishes as handed in. removeDiscount, clearAllDiscounts and dismissDishList set it
     * back to null after use, so later reads see nothing until showDishList or applyDiscount sets
     * it again.
     */
    var dishList: List<UnpaidDishesModel>? = null

    /**
     * Set true by showDishList and false by clearAllDiscounts and dismissDishList.
     */
    val isDishListShown = mutableStateOf(false)
    /** Same state as [isDishListShown]. */
    val dishListShown get() = isDishListShown
    /** The dishes selected for the special discount. */
    val selectedItems: List<UnpaidDishesModel> get() = dishesByUid.values.toList()

    /**
     * The uids of the selected dishes as an editable list: adding a uid selects that dish (or
     * unit), removing one deselects it (see [toggleDishSelection]).
     */
    val selectDishes: MutableList<String?> = object : AbstractMutableList<String?>() {
        // Reads and writes go through dishesByUid, so this list holds no state of its own and its
        // order is the map's key order.
        override val size: Int get() = dishesByUid.size
        // elementAt walks the key set, so each lookup is linear in the size of the selection.
        override fun get(index: Int): String? = dishesByUid.keys.elementAt(index)
        // The index is ignored, and the uid lands wherever the map puts it. A uid that is already
        // selected, or one findDish cannot locate, leaves the selection unchanged.
        override fun add(index: Int, element: String?) {
            // A null element is checked under the empty-string key, which is where
            // toggleDishSelection stores dishes whose uid is null.
            if (dishesByUid.containsKey(element ?: "")) return
            findDish(element)?.let { toggleDishSelection(it) }
        }
        // Deselects by toggling the dish stored at that position and returns its uid.
        override fun removeAt(index: Int): String? {
            val uid = get(index)
            dishesByUid[uid ?: ""]?.let { toggleDishSelection(it) }
            return uid
        }
        // Works as a remove followed by an append, so the new uid need not end up at this index.
        // If the new uid is already selected or unknown, the call only removes.
        override fun set(index: Int, element: String?): String? {
            val old = removeAt(index)
            add(element)
            return old
        }
    }

    /**
     * Searches depth-first through dishes, checking each parent before its units, and returns the
     * first dish with that uid or null.
     */
    private fun findDish(uid: String?): UnpaidDishesModel? {
        fun search(list: List<UnpaidDishesModel>?): UnpaidDishesModel? {
            list?.forEach { dish ->
                if (dish.uid == uid) return dish
                // The return inside forEach leaves search at once, because forEach is inlined.
                search(dish.subItems)?.let { return it }
            }
            return null
        }
        return search(dishes)
    }

    /** Closes the dish list without applying (the selection is dropped). */
    fun refreshDiscount() = resetState()

    /** Applies the selection to the bill (see ConfirmDiscountAction). */
    fun confirmOrder(billViewModel: com.fensaren.module_checkout.view_model.BillViewModel) =
        com.fensaren.module_checkout.special_discount.ui.view.ConfirmDiscountAction(billViewModel, this).invoke()
    /**
     * True from applyDiscount until the next resetState.
     */
    val discountApplied = mutableStateOf(false)
    val isReady = mutableStateOf(false)
    /**
     * The working list shown to the user, rebuilt by applyDiscount into leaves and groups. The
     * unit models in it are the ones calculateDiscounts writes to.
     */
    val dishes = mutableStateListOf<UnpaidDishesModel>()
    /**
     * The current selection keyed by uid; a dish with a null uid is stored under the empty string.
     */
    val dishesByUid = mutableStateMapOf<String, UnpaidDishesModel>()
    /**
     * Counts the selected entries for each spuName; a key is removed once its count drops to zero.
     */
    val dishCountBySpuName = mutableStateMapOf<String, Int>()

    /**
     * Copied into every discount model that calculateDiscounts writes.
     */
    var taxIncluded = true

    /**
     * Created on first use by calculateDiscounts.
     */
    val calculator by lazy { FeeCalculator() }
    val currencySetting = CurrencySetting(
        MoneyFormatter.currencySymbol,
        MoneyFormatter.decimalPlaces
    )

    /**
     * Clears special_discount and specialDiscountCard on each dish of dishList and its direct
     * subItems, but only where name, type and value all equal the given setting. Other discounts
     * are kept, deeper levels are not visited, and dishList is dropped afterwards.
     */
    internal fun removeDiscount(currentDiscount: SpecialDiscountSettingModel) {
        dishList?.forEach {
            if (
                it.special_discount.value?.name == currentDiscount.name &&
                it.special_discount.value?.type == currentDiscount.type &&
                it.special_discount.value?.value == currentDiscount.value
            ) {
                it.special_discount.value = null
            }
            if (
                it.specialDiscountCard.value?.name == currentDiscount.name &&
                it.specialDiscountCard.value?.type == currentDiscount.type &&
                it.specialDiscountCard.value?.value == currentDiscount.value
            ) {
                it.specialDiscountCard.value = null
            }
            it.subItems?.forEach { subItem ->
                if (
                    subItem.special_discount.value?.name == currentDiscount.name &&
                    subItem.special_discount.value?.type == currentDiscount.type &&
                    subItem.special_discount.value?.value == currentDiscount.value
                ) {
                    subItem.special_discount.value = null
                }
                if (
                    subItem.specialDiscountCard.value?.name == currentDiscount.name &&
                    subItem.specialDiscountCard.value?.type == currentDiscount.type &&
                    subItem.specialDiscountCard.value?.value == currentDiscount.value
                ) {
                    subItem.specialDiscountCard.value = null
                }
            }
        }
        dishList = null
    }

    /**
     * Unlike removeDiscount, this clears both discount states on every dish and direct sub item,
     * whatever discount they hold. It then hides the list and drops dishList.
     */
    fun clearAllDiscounts() {
        isDishListShown.value = false
        dishList?.forEach {
            it.special_discount.value = null
            it.specialDiscountCard.value = null
            it.subItems?.forEach { subItem ->
                subItem.special_discount.value = null
                subItem.specialDiscountCard.value = null
            }
        }
        dishList = null
    }

    /**
     * Hides the list and drops dishList, but leaves every discount and the selection as they are.
     */
    fun dismissDishList() {
        isDishListShown.value = false
        dishList = null
    }

    /**
     * Clears only the applied flag and the selection; dishes keeps its grouped content until the
     * next applyDiscount.
     */
    fun resetState() {
        discountApplied.value = false
        dishesByUid.clear()
        dishCountBySpuName.clear()
    }

    /**
     * Merges into a separate list and changes the snapshot list only after all merging is done.
     */
    fun groupDishes(
        dishList: SnapshotStateList<UnpaidDishesModel>,
        compareSpecialDiscount: Boolean
    ) {
        val newList = mutableListOf<UnpaidDishesModel>()
        dishList.forEachIndexed { _, model ->
            groupDish(newList, model, compareSpecialDiscount)
        }
        dishList.clear()
        dishList.addAll(newList)
    }

    // Merges single dish units into groups of identical dishes; already grouped dishes are flattened first
    fun groupDish(
        newList: MutableList<UnpaidDishesModel>,
        model: UnpaidDishesModel,
        compareSpecialDiscount: Boolean
    ) {
        // A leaf is matched against newList entries, which may be leaves or groups, on sub order,
        // dish and spu ids, spu name, spec and extras. Quantities are not compared, so a group
        // copied from a leaf keeps matching later units of the same dish.
        if (model.subItems == null) {
            val existingDish = newList.find {
                val itemCheck = it.subOrderId == model.subOrderId
                    && it.dishesItem.id == model.dishesItem.id
                    && it.dishesItem.spuId == model.dishesItem.spuId
                    && it.dishesItem.spuName == model.dishesItem.spuName
                    && it.dishesItem.spec.id == model.dishesItem.spec.id
                    && it.dishesItem.spec.name == model.dishesItem.spec.name
                    && it.dishesItem.extraNeedings == model.dishesItem.extraNeedings
                    && it.dishesItem.extraOptions == model.dishesItem.extraOptions
                // applyDiscount passes false, so units that differ only by discount still merge.
                if (compareSpecialDiscount) {
                    itemCheck && it.special_discount.value == model.special_discount.value
                } else {
                    itemCheck
                }
            }
            // The first unit of its kind stays a leaf with quantity 1.
            if (existingDish == null) {
                model.specialDiscountDishQuantity = 1
                model.dishesItem.quantity = 1
                newList.add(model)
            } else {
                // A second matching leaf turns the match into a group. The group is a copy with a
                // fresh uid and quantity 0, and its share is the sum of both units' shares, or
                // null when the existing unit has none.
                if (existingDish.subItems == null) {
                    val subItems = mutableListOf<UnpaidDishesModel>()
                    // The discount states are new state holders seeded with the existing unit's
                    // values, so later writes to the group do not reach that unit.
                    val newExistingDish = existingDish.copy(
                        uid = UUID.randomUUID().toString(),
                        dishesItem = existingDish.dishesItem.copy(
                            quantity = 0,
                            share_quantity = existingDish.specialDiscountDishShareQuantity?.plus(
                                model.specialDiscountDishShareQuantity ?: ShareQuantity(
                                    numerator = 0,
                                    denominator = 1
                                )
                            )
                        ),
                        specialDiscountDishShareQuantity =
                        existingDish.specialDiscountDishShareQuantity?.plus(
                            model.specialDiscountDishShareQuantity ?: ShareQuantity(
                                numerator = 0,
                                denominator = 1
                            )
                        ),
                        subItems = subItems,
                        specialDiscountDishQuantity = 0,
                        special_discount = mutableStateOf(existingDish.special_discount.value),
                        specialDiscountCard = mutableStateOf(existingDish.specialDiscountCard.value)
                    )
                    // Both units are reset to quantity 1 and added, which brings the group to 2.
                    // The group then takes the leaf's place at the end of newList.
                    existingDish.specialDiscountDishQuantity = 1
                    existingDish.dishesItem.quantity = 1
                    newExistingDish.subItems!!.add(existingDish)
                    newExistingDish.specialDiscountDishQuantity++
                    newExistingDish.dishesItem.quantity++
                    model.specialDiscountDishQuantity = 1
                    model.dishesItem.quantity = 1
                    newExistingDish.subItems!!.add(model)
                    newExistingDish.specialDiscountDishQuantity++
                    newExistingDish.dishesItem.quantity++
                    newList.remove(existingDish)
                    newList.add(newExistingDish)
                } else {
                    // Each further match joins the existing group, raising its quantity by one and
                    // its share by the unit's share; a missing unit share counts as 0/1.
                    model.specialDiscountDishQuantity = 1
                    model.dishesItem.quantity = 1
                    existingDish.subItems!!.add(model)
                    existingDish.dishesItem.quantity++
                    existingDish.dishesItem.share_quantity =
                        existingDish.specialDiscountDishShareQuantity?.plus(
                            model.specialDiscountDishShareQuantity ?: ShareQuantity(
                                numerator = 0,
                                denominator = 1
                            )
                        )
                    // The dishesItem.share_quantity assignment above reads
                    // specialDiscountDishShareQuantity before it is updated here, so both end as
                    // the old share plus the unit share. Swapping the two assignments would add
                    // the unit twice.
                    existingDish.specialDiscountDishQuantity++
                    existingDish.specialDiscountDishShareQuantity =
                        existingDish.specialDiscountDishShareQuantity?.plus(
                            model.specialDiscountDishShareQuantity ?: ShareQuantity(
                                numerator = 0,
                                denominator = 1
                            )
                        )
                }
            }
        } else {
            // A group is dissolved, and each of its units is merged on its own, so grouping an
            // already grouped list rebuilds every group with new uids.
            model.subItems!!.forEach {
                groupDish(
                    newList = newList,
                    model = it,
                    compareSpecialDiscount = compareSpecialDiscount
                )
            }
        }
    }

    /**
     * Starts a session: it stores the setting and dishes, clears the old selection, turns each
     * dish into units, preselects units that already carry this discount, then regroups dishes.
     */
    internal fun applyDiscount(
        specialDiscountSetting: SpecialDiscountSettingModel,
        paramsDishList: List<UnpaidDishesModel>
    ) {
        discountSetting = specialDiscountSetting
        dishList = paramsDishList
        discountApplied.value = true
        dishesByUid.clear()
        dishCountBySpuName.clear()
        dishes.clear()
        dishes.addAll(paramsDishList)

        dishes.forEachIndexed { _, item ->
            if (item.uid == null) {
                // Every dish needs a uid, because selection and findDish are keyed by it.
                item.uid = UUID.randomUUID().toString()
            }
            // Shared dishes count as the rounded-up number of whole units
            val quantity =
                if (item.specialDiscountDishQuantity != 0) {
                    // A count left by an earlier run wins. Otherwise the plain quantity is used,
                    // or the share rounded up by integer arithmetic: 5/2 gives (5 + 2 - 1) / 2 =
                    // 3, and 4/2 gives 5 / 2 = 2.
                    item.specialDiscountDishQuantity
                } else {
                    if (item.dishesItem.share_quantity == null) {
                        item.dishesItem.quantity
                    } else {
                        (item.dishesItem.share_quantity!!.numerator +
                            item.dishesItem.share_quantity!!.denominator - 1) /
                            item.dishesItem.share_quantity!!.denominator
                    }
                }
            item.specialDiscountDishQuantity = quantity
            // Keeps the whole dish's share so that groupDish can sum it later.
            item.specialDiscountDishShareQuantity = item.dishesItem.share_quantity

            // With the selection just cleared, each toggle here adds a leaf that already carries
            // this same discount.
            deselectMatchingDishes(item, specialDiscountSetting)

            // Units are rebuilt only when they are missing or their count does not match; a dish
            // of one unit or less stays a leaf.
            if (item.subItems == null || item.subItems!!.size != quantity) {
                if (quantity > 1) {
                    // Split into single units; the last unit carries the fractional share, if any
                    val subItems = mutableListOf<UnpaidDishesModel>()
                    // Each unit is a copy with a fresh uid and empty discount states, so the units
                    // start without any discount.
                    for (i in 0 until quantity) {
                        val shareQuantity =
                            if (i == quantity - 1) {
                                // The last unit gets the share's decimalPart when that part has a
                                // nonzero numerator, and a full 1/1 otherwise. When the dish has
                                // no share at all, the last unit gets null.
                                if (item.dishesItem.share_quantity?.decimalPart()?.numerator == 0) {
                                    ShareQuantity(1, 1)
                                } else {
                                    item.dishesItem.share_quantity?.decimalPart()
                                }
                            } else {
                                ShareQuantity(1, 1)
                            }
                        subItems.add(
                            item.copy(
                                uid = UUID.randomUUID().toString(),
                                dishesItem = item.dishesItem.copy(
                                    share_quantity = shareQuantity
                                ),
                                subItems = null,
                                specialDiscountDishQuantity = 1,
                                specialDiscountDishShareQuantity = shareQuantity,
                                special_discount = mutableStateOf(null),
                                specialDiscountCard = mutableStateOf(null)
                            )
                        )
                    }
                    item.subItems = subItems.toMutableList()
                } else {
                    item.subItems = null
                }
            }
        }

        // Merges the units of all dishes back into groups. groupDish dissolves the parents built
        // above, so only their units survive, regrouped.
        groupDishes(
            dishList = dishes,
            compareSpecialDiscount = false
        )
    }

    /** [updateDishSelection] for a list that may hold gaps (null entries are skipped). */
    @JvmName("updateDishSelectionNullable")
    internal fun updateDishSelection(items: List<UnpaidDishesModel?>) = updateDishSelection(items.filterNotNull())

    /**
     * Toggles a whole set of units. If every given uid is already selected, all of them are
     * deselected; otherwise the missing ones are added and the selected ones stay. For a group of
     * 3 units with 2 selected, one call adds the third and the next call removes all three. An
     * empty list counts as all selected and changes nothing.
     */
    internal fun updateDishSelection(items: List<UnpaidDishesModel>) {
        val currentKeys = dishesByUid.keys.toList()
        val newKeys = items.map { it.uid }
        val allInSelection = newKeys.all { it in currentKeys }
        if (allInSelection) {
            for (item in items) {
                dishesByUid.remove(item.uid)
                val spuName = item.dishesItem.spuName
                if (dishCountBySpuName.containsKey(spuName)) {
                    dishCountBySpuName[spuName] = dishCountBySpuName[spuName]!! - 1
                    if (dishCountBySpuName[spuName]!! <= 0) {
                        dishCountBySpuName.remove(spuName)
                    }
                }
            }
        } else {
            for (item in items) {
                // Skipping units that are already selected stops dishCountBySpuName from counting
                // one unit twice.
                if (dishesByUid.containsKey(item.uid ?: "")) continue
                dishesByUid[item.uid ?: ""] = item
                val spuName = item.dishesItem.spuName
                if (dishCountBySpuName.containsKey(spuName)) {
                    dishCountBySpuName[spuName] = dishCountBySpuName[spuName]!! + 1
                } else {
                    dishCountBySpuName[spuName] = 1
                }
            }
        }
    }

    /**
     * Flips a single entry. Removing it decrements its spuName count; adding it stores it under
     * its uid (the empty string for null) and increments the count.
     */
    internal fun toggleDishSelection(subItem: UnpaidDishesModel) {
        if (dishesByUid.containsKey(subItem.uid)) {
            dishesByUid.remove(subItem.uid)
            val spuName = subItem.dishesItem.spuName
            if (dishCountBySpuName.containsKey(spuName)) {
                dishCountBySpuName[spuName] = dishCountBySpuName[spuName]!! - 1
                if (dishCountBySpuName[spuName]!! <= 0) {
                    dishCountBySpuName.remove(spuName)
                }
            } else {
                dishCountBySpuName[spuName] = 1
            }
        } else {
            dishesByUid[subItem.uid ?: ""] = subItem
            val spuName = subItem.dishesItem.spuName
            if (dishCountBySpuName.containsKey(spuName)) {
                dishCountBySpuName[spuName] = dishCountBySpuName[spuName]!! + 1
            } else {
                dishCountBySpuName[spuName] = 1
            }
        }
    }

    /**
     * Walks down to the leaves and toggles each one whose special_discount equals the setting on
     * name, type and value, so a matching leaf that is not yet selected becomes selected.
     */
    fun deselectMatchingDishes(
        item: UnpaidDishesModel,
        specialDiscountSetting: SpecialDiscountSettingModel
    ) {
        if (item.subItems.isNullOrEmpty()) {
            val discount = item.special_discount.value
            if (discount != null &&
                discount.name == specialDiscountSetting.name &&
                discount.type == specialDiscountSetting.type &&
                discount.value == specialDiscountSetting.value
            ) {
                toggleDishSelection(item)
            }
        } else {
            item.subItems?.forEach { sub ->
                deselectMatchingDishes(sub, specialDiscountSetting)
            }
        }
    }

    /**
     * Writes the setting's discount onto every selected unit, then clears the selection; with no
     * setting stored, it only clears. Older copies of this discount are first removed from
     * dishList's dishes.
     */
    fun calculateDiscounts() {
        val setting = discountSetting
        if (setting != null) {
            removeDiscount(setting)
            dishesByUid.values.toList().forEach {
                // A unit holding less than one whole share is priced at its fraction of the sale
                // price before tax: price 800 with share 1/2 gives 400. Any other unit, including
                // one with no share, uses the full price.
                val unitPrice = if (it.dishesItem.share_quantity?.integerPart() == 0) {
                    FeeCalculator.divide(
                        a = FeeCalculator.multiply(
                            a = BigDecimal.valueOf(it.getSalePriceBeforeTax().toLong()),
                            b = BigDecimal.valueOf((it.dishesItem.share_quantity?.numerator ?: 0).toLong())
                        ),
                        b = BigDecimal.valueOf((it.dishesItem.share_quantity?.denominator ?: 1).toLong())
                    ).toDouble()
                } else {
                    it.getSalePriceBeforeTax().toDouble()
                }
                val result: FeeV2CalcDishDiscountResultModel =
                    if (setting.type == "special_discount_amount") {
                        calculator.calcAmountDiscount(
                            pricePerUnitAfterTax = unitPrice,
                            quantity = BigDecimal.valueOf(1),
                            discountAmount = setting.value.toLong()
                        )
                    } else {
                        calculator.calcPercentDiscount(
                            pricePerUnitAfterTax = unitPrice,
                            quantity = BigDecimal.valueOf(1),
                            discountPercent = setting.value.toDouble() * 0.01
                        )
                    }
                // number and limit are written as 0, and the amounts come from the calculator's
                // rounded and unrounded results.
                it.special_discount.value = SpecialDiscountModel(
                    name = setting.name,
                    type = setting.type,
                    value = setting.value,
                    amount = result.amountAfterRound,
                    number = 0,
                    limit = 0,
                    amountBeforeRound = result.amountBeforeRound,
                    taxIncluded = taxIncluded
                )
                // The card figure repeats the calculation on getSalePriceBeforeTax(true) without
                // scaling by share, so for fractional units it can differ from special_discount.
                it.specialDiscountCard.value =
                    if (setting.type == "special_discount_amount") {
                        calculator.calcAmountDiscount(
                            pricePerUnitAfterTax = it.getSalePriceBeforeTax(true)
                                .toDouble(),
                            quantity = BigDecimal.valueOf(1),
                            discountAmount = setting.value.toLong()
                        )
                    } else {
                        calculator.calcPercentDiscount(
                            pricePerUnitAfterTax = it.getSalePriceBeforeTax(true)
                                .toDouble(),
                            quantity = BigDecimal.valueOf(1),
                            discountPercent = setting.value.toDouble() * 0.01
                        )
                    }.run {
                        SpecialDiscountModel(
                            name = setting.name,
                            type = setting.type,
                            value = setting.value,
                            amount = amountAfterRound,
                            number = 0,
                            limit = 0,
                            amountBeforeRound = amountBeforeRound,
                            taxIncluded = this@SpecialDiscountViewModel.taxIncluded
                        )
                    }
            }
        }
        // Runs whether or not a setting was stored, which ends the session's selection.
        resetState()
    }

    /**
     * Shows the list for these dishes; nothing is split or selected until applyDiscount runs.
     */
    internal fun showDishList(dishList: List<UnpaidDishesModel>) {
        isDishListShown.value = true
        this.dishList = dishList
    }
}
