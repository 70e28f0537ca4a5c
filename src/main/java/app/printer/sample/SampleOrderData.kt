/*
 * Supplies fixed sample content for receipt printing: a lookup from receipt-type key strings to
 * OrderReceipt constants, and a dish list built from one weighed dish item.
 */
package app.printer.sample

import com.fensaren.data.checkout.model.AdditionalCostsList
import com.fensaren.data.order.model.detail_v2.DishesFare
import com.fensaren.data.order.model.detail_v2.DishSpecialDiscountModel
import com.fensaren.data.order.model.detail_v2.DishesItem
import com.fensaren.data.order.model.detail_v2.Spec
import com.fensaren.data.printer.constant.OrderReceipt

// ── Sample order data ──────────────────────────────────────────────────────────
// Three references to the same sample dish.

object SampleOrderData {

    /** Maps receipt type keys to OrderReceipt constants. */
    val receiptTypes: Map<String, OrderReceipt> = mapOf(
        "customer_dine_in"       to OrderReceipt.customer_dine_in,
        "customer_take_away"     to OrderReceipt.customer_take_away,
        "customer_delivery"      to OrderReceipt.customer_delivery,
        "customer_self_pick_up"  to OrderReceipt.customer_self_pick_up,
        "customer_self_delivery" to OrderReceipt.customer_self_delivery,
        "pre_checkout"           to OrderReceipt.pre_checkout,
        "checkout"               to OrderReceipt.checkout,
        "report"                 to OrderReceipt.report,
        "temporary_table_code"   to OrderReceipt.temporary_table_code,
        "refund"                 to OrderReceipt.refund,
    )

    /**
     * A weighed dish with quantity 2 at 1.23 kg and a sub_total of 111222; its special discount of
     * 1000 is converted from an AdditionalCostsList into a DishSpecialDiscountModel through let.
     */
    private val testDishes = DishesItem(
        fare = DishesFare(
            sub_total = 111222
        ),
        spec = Spec(name = "Default"),
        special_discount = AdditionalCostsList(
            cost = 1000,
            costName = "test dish discount"
        ).let { DishSpecialDiscountModel(name = it.costName, amount = it.cost) },
        name = "Beef and Mushroom Burg Turkish (Big)",
        quantity = 2,
        is_weight_dishes = true,
        weight = 1.23,
        weight_unit = "kg"
    )

    /**
     * Built once, when the object is initialised, so its contents do not change between calls.
     */
    private val dishes: List<DishesItem> = listOf(
        testDishes,
        testDishes,
        testDishes
    )

    /**
     * Returns the stored list itself, so every caller receives the same instance.
     */
    fun sampleDishes(): List<DishesItem> {
        return dishes
    }
}
