/*
 * Adds a re-ordered dish to the cart, either directly or by opening it with a matching sku
 * preselected. The top-level function of the same name builds the class with remark set to
 * quantity or else weight, flag set to isZeroQuantity, ref holding price or an empty string, and
 * no cartName, then runs it. Both paths build an entry with getReOrderShopCart, show it in the
 * dish dialog and make it the current cart.
 */
package com.fensaren.module_order.orderDetail.ui.view

import com.fensaren.data.order.model.detail_v2.DishesItem
import com.fensaren.export_db.entity.DishModelEntity
import com.fensaren.module_order.orderDetail.OrderDetailViewModel
import kotlin.jvm.internal.Ref

class AddDishToCartLambda(private val item: DishesItem, private val remark: String?, private val flag: Boolean, private val model: OrderDetailViewModel, private val entity: DishModelEntity, private val pairs: List<kotlin.Pair<kotlin.String, kotlin.Int>>, private val pairs1: List<kotlin.Pair<kotlin.String, kotlin.Int>>, private val ref: Ref.ObjectRef<String>, private val cartName: String?) {
    suspend operator fun invoke() {
        val spec_type = item.spec_type
        // Plain single-spec dishes without options or open price are added straight to the cart
        if (spec_type == "single" && (item.is_weight_dishes != true || (item.is_weight_dishes == true && remark != null && !flag))) {
            val extraOptions = item.extraOptions
            if (extraOptions == null || extraOptions.isEmpty()) {
                val extraNeedings = item.extraNeedings
                if ((extraNeedings == null || extraNeedings.isEmpty()) && item.is_open_price != true) {
                    val list = model.currentCartItems().toList()
                    // If addDishToCart returns false, nothing is shown. The return below still
                    // runs, so a refused add never reaches the sku path.
                    if (model.addDishToCart(true, entity, list)) {
                        val is_takeaway = item.is_takeaway
                        // This path passes remark but no sku index, cartName or tag.
                        val autoDish = model.getReOrderShopCart(entity, remark = remark, isTakeaway = is_takeaway, extraOptions = pairs, extraNeedings = pairs1)
                        model.showDishDialog(autoDish)
                        model.setCurrentCart(autoDish)
                    }
                    return
                }
            }
        }
        // Otherwise the dish is opened with its matching sku preselected
        model.submitting.value = true
        val skuList = entity.sku_list
        // Example: sku ids a, b, c with skuId b give 1. An unmatched skuId (index -1) or a null
        // sku_list falls back to 0.
        val skuIndex = skuList?.indexOfFirst { it.id == item.skuId }?.takeIf { it >= 0 } ?: 0
        // tag carries ref.element, which the top-level function fills with price or an empty
        // string. Remark is not passed on this path.
        val autoDish = model.getReOrderShopCart(entity, skuIndex, isTakeaway = item.is_takeaway, cartName = cartName, tag = ref.element, extraOptions = pairs, extraNeedings = pairs1)
        model.showDishDialog(autoDish)
        model.setCurrentCart(autoDish)
    }
}

/**
 * Re-orders [item] (AddDishToCartLambda): [quantity] is the scale reading of a weighed dish,
 * [isZeroQuantity] whether it reads zero, [price] the open price and the picked options / needings
 * are value id to quantity.
 */
suspend fun AddDishToCartLambda(
    item: DishesItem,
    quantity: String?,
    isZeroQuantity: Boolean,
    model: OrderDetailViewModel,
    selectedDishEntity: DishModelEntity,
    selectedOptions: List<Pair<String, Int>>,
    selectedNeedings: List<Pair<String, Int>>,
    price: String?,
    weight: String?,
) = AddDishToCartLambda(
    item = item,
    remark = quantity ?: weight,
    flag = isZeroQuantity,
    model = model,
    entity = selectedDishEntity,
    pairs = selectedOptions,
    pairs1 = selectedNeedings,
    ref = Ref.ObjectRef<String>().apply { element = price.orEmpty() },
    cartName = null,
).invoke()
