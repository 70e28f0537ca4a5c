/*
 * Prints an order's line items through PrinterHelper, one dish at a time. printDishes splits the
 * list by status. It prints active dishes first and, when asked, canceled or returned ones after
 * them marked with the removal label. printDish turns one dish into a priced main row, option and
 * add-on rows, a discount line and a remark line. Every row in one call gets the same device
 * serial and printer entity.
 */
package app.printer.helper

import app.common.BooleanUtils
import app.util.AmountFormatter
import app.common.util.MoneyFormatter
import app.util.LanguageUtil
import app.util.StringResources
import com.fensaren.data.order.model.detail_v2.DishesItem
import com.fensaren.export_db.entity.PrinterEntity
import com.fensaren.module_data.R

object DishReceiptPrinter {

    fun printDish(
        dish: DishesItem,
        deviceSn: String,
        isRemove: Boolean = false,
        withRemark: Boolean = true,
        withDiscount: Boolean = true,
        printerEntity: PrinterEntity,
        customCurrencySymbol: String
    ) {
        // The spec name goes into a list so joinToString can wrap it as "(name)". A spec name that
        // LanguageUtil treats as default adds nothing, which leaves specText empty.
        val specList = mutableListOf<String>()
        if (!LanguageUtil.isDefaultValue(dish.spec.name)) specList.add(dish.spec.name)
        val specText = if (specList.isNotEmpty()) specList.joinToString("、", "(", ")") else ""
        val dishName = buildString {
            // The removal prefix marks canceled or returned dishes, because printDishes passes
            // isRemove as true for them.
            if (isRemove) append(StringResources.getString(R.string.print_remove))
            append(dish.spuName)
            append(specText)
            // For a weighed dish, an spuName "Burger" with spec "Large" becomes "Burger(Large)-",
            // then the weight formatted to MoneyFormatter.weightPlaces, then weight_unit. A null
            // weight prints as zero.
            if (BooleanUtils.isTrue(dish.is_weight_dishes)) {
                append("-")
                append(
                    MoneyFormatter.formatDouble(dish.weight ?: 0.0, MoneyFormatter.weightPlaces)
                )
                append(dish.weight_unit)
            }
        }

        // The row price is the unit sale_price times quantity, so 1500 with quantity 2 gives 3000
        // before formatting. A dish with no fare prints an amount of 0.
        PrinterHelper.printColumns(
            item = dishName,
            quantity = "${dish.quantity}",
            price = AmountFormatter.formatAmount(dish.fare?.let { it.sale_price * dish.quantity } ?: 0L, currencySymbol = customCurrencySymbol),
            deviceSn = deviceSn,
            printerEntity = printerEntity
        )

        // Each option value gets its own indented row with a blank quantity and price, so options
        // add no money to the printed row.
        dish.extraOptions?.forEach { option ->
            option.values.forEach { v ->
                PrinterHelper.printColumns("  +" + v.name, "", "", "   ", deviceSn = deviceSn, printerEntity = printerEntity)
            }
        }

        // Each add-on is priced as its own quantity times its sale_price, separate from the dish
        // quantity.
        dish.extraNeedings?.forEach { needing ->
            needing.values.forEach { v ->
                PrinterHelper.printColumns(
                    "  +" + v.name,
                    "${v.quantity}",
                    AmountFormatter.formatAmount(v.quantity * v.sale_price, currencySymbol = customCurrencySymbol),
                    "   ",
                    deviceSn = deviceSn,
                    printerEntity = printerEntity
                )
            }
        }

        if (withDiscount) {
            // The discount line prints only when withDiscount is set and the amount is positive.
            // It is shown with a leading minus.
            dish.special_discount?.let { specialDiscount ->
                if (specialDiscount.amount > 0) {
                    PrinterHelper.printDiscountLine(
                        item = "    " + StringResources.getString(R.string.pay_discount_name, specialDiscount.name),
                        price = "-" + AmountFormatter.formatAmount(specialDiscount.amount, currencySymbol = customCurrencySymbol),
                        deviceSn = deviceSn,
                        printerEntity = printerEntity
                    )
                }
            }
        }

        // A null or blank remark prints nothing. A null printer brand or mode falls back to
        // "universal" or "text".
        if (withRemark && !dish.remark.isNullOrBlank()) {
            PrinterHelper.printText(
                content = "   " + (dish.remark ?: ""),
                deviceSn = deviceSn,
                printerBrand = printerEntity.printer_brand ?: "universal",
                printerMode = printerEntity.printer_mode ?: "text",
            )
        }
    }

    fun printDishes(
        dishes: List<DishesItem>?,
        printCanceled: Boolean = false,
        deviceSn: String,
        withRemark: Boolean = true,
        withDiscount: Boolean = true,
        printerEntity: PrinterEntity,
        customCurrencySymbol: String = ""
    ) {
        // A null list counts as empty. Any status other than "canceled" or "food_back" counts as a
        // normal dish.
        val normalDishes = dishes.orEmpty().filter { it.status != "canceled" && it.status != "food_back" }
        normalDishes.forEach { dish ->
            printDish(
                dish,
                deviceSn,
                withRemark = withRemark,
                withDiscount = withDiscount,
                printerEntity = printerEntity,
                customCurrencySymbol = customCurrencySymbol
            )
        }
        if (printCanceled) {
            // A blank line separates normal dishes from the canceled block. It prints whenever
            // printCanceled is set, even when no canceled dish follows.
            PrinterHelper.printText(
                content = " ",
                deviceSn = deviceSn,
                printerBrand = printerEntity.printer_brand ?: "universal",
                printerMode = printerEntity.printer_mode ?: "text",
            )
            val canceledDishes = dishes.orEmpty().filter { it.status == "canceled" || it.status == "food_back" }
            // Canceled and returned dishes reuse printDish with isRemove set to true, so their
            // names carry the removal prefix.
            canceledDishes.forEach { dish ->
                printDish(
                    dish,
                    deviceSn,
                    true,
                    withRemark = withRemark,
                    withDiscount = withDiscount,
                    printerEntity = printerEntity,
                    customCurrencySymbol = customCurrencySymbol
                )
            }
        }
    }
}
