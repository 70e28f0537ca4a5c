/*
 * Prints a fixed sample receipt body and maps receipt type codes to labels. printSampleReceipt
 * sends hard-coded dish rows through PrinterHelper. receiptIndex decides which rows appear, and
 * the boolean flags change the name, quantity and price values or add extra rows. receiptTypeLabel
 * turns receipt type codes into localized order-type text and returns unknown codes unchanged.
 */
package app.printer.helper

import app.util.StringResources
import com.fensaren.export_db.entity.PrinterEntity
import com.fensaren.module_data.R

/**
 * printerEntity may be null and is passed on to PrinterHelper as it is, while the row text comes
 * entirely from constants.
 */
fun printSampleReceipt(
    receiptIndex: Int,
    deviceSn: String,
    isWeighted: Boolean,
    isDiscount: Boolean,
    isFixedDiscount: Boolean,
    showName: Boolean,
    printerEntity: PrinterEntity?
) {
    // isDiscount puts a literal "Remove:" before the name, not the resource string that real
    // removed dishes get.
    val nameStr = "Beef and Mushroom Burg Turkish (Big)".let {
        if (isDiscount) "Remove:$it" else it
    }
    // isWeighted sets quantity to "2" and price to "233,333,33". Otherwise quantity is blank and
    // price is "2".
    val qtyValue = if (isWeighted) "2" else ""
    val priceValue = if (isWeighted) "233,333,33" else "2"
    // receiptIndex -1 prints the longest body and 0 a shorter one. Any other value prints a single
    // row.
    when (receiptIndex) {
        -1 -> {
            // Case -1 opens with the main row, then the optional rows, then repeats the main row
            // twice.
            PrinterHelper.printColumns(
                item = nameStr,
                quantity = qtyValue,
                price = priceValue,
                deviceSn = deviceSn,
                printerEntity = printerEntity
            )
            // isFixedDiscount adds two rows with blank quantity and price, laid out like real
            // option values.
            if (isFixedDiscount) {
                PrinterHelper.printColumns(
                    item = "   +微辣",
                    quantity = "",
                    price = "",
                    deviceSn = deviceSn,
                    printerEntity = printerEntity
                )
                PrinterHelper.printColumns(
                    item = "   +加糖",
                    quantity = "",
                    price = "",
                    deviceSn = deviceSn,
                    printerEntity = printerEntity
                )
            }
            // showName adds two add-on rows that reuse the main row's quantity and price values.
            if (showName) {
                PrinterHelper.printColumns(
                    item = "   +煎蛋",
                    quantity = qtyValue,
                    price = priceValue,
                    deviceSn = deviceSn,
                    printerEntity = printerEntity
                )
                PrinterHelper.printColumns(
                    item = "   +香肠",
                    quantity = qtyValue,
                    price = priceValue,
                    deviceSn = deviceSn,
                    printerEntity = printerEntity
                )
            }
            // These two repeated main rows appear only in case -1 and are all that sets it apart
            // from case 0.
            PrinterHelper.printColumns(
                item = nameStr,
                quantity = qtyValue,
                price = priceValue,
                deviceSn = deviceSn,
                printerEntity = printerEntity
            )
            PrinterHelper.printColumns(
                item = nameStr,
                quantity = qtyValue,
                price = priceValue,
                deviceSn = deviceSn,
                printerEntity = printerEntity
            )
        }

        // Case 0 prints the same rows as case -1 except for the two trailing main rows.
        0 -> {
            PrinterHelper.printColumns(
                item = nameStr,
                quantity = qtyValue,
                price = priceValue,
                deviceSn = deviceSn,
                printerEntity = printerEntity
            )
            if (isFixedDiscount) {
                PrinterHelper.printColumns(
                    item = "   +微辣",
                    quantity = "",
                    price = "",
                    deviceSn = deviceSn,
                    printerEntity = printerEntity
                )
                PrinterHelper.printColumns(
                    item = "   +加糖",
                    quantity = "",
                    price = "",
                    deviceSn = deviceSn,
                    printerEntity = printerEntity
                )
            }
            if (showName) {
                PrinterHelper.printColumns(
                    item = "   +煎蛋",
                    quantity = qtyValue,
                    price = priceValue,
                    deviceSn = deviceSn,
                    printerEntity = printerEntity
                )
                PrinterHelper.printColumns(
                    item = "   +香肠",
                    quantity = qtyValue,
                    price = priceValue,
                    deviceSn = deviceSn,
                    printerEntity = printerEntity
                )
            }
        }

        else -> {
            // In this branch, isFixedDiscount and showName have no effect. isDiscount and
            // isWeighted still shape the single row.
            PrinterHelper.printColumns(
                item = nameStr,
                quantity = qtyValue,
                price = priceValue,
                deviceSn = deviceSn,
                printerEntity = printerEntity
            )
        }
    }
}

/**
 * The four codes "customer_dine_in", "kitchen_delivery", "kitchen_preparation" and "checkout"
 * share the dine-in label. Each customer_ code maps to its matching order-type string.
 */
fun receiptTypeLabel(receiptType: String): String {
    return when (receiptType) {
        "customer_dine_in", "kitchen_delivery", "kitchen_preparation", "checkout" -> StringResources.getString(R.string.print_dine_in)
        "customer_take_away" -> StringResources.getString(R.string.print_takeaway)
        "customer_self_pick_up" -> StringResources.getString(R.string.print_self_pick_up)
        "customer_self_delivery" -> StringResources.getString(R.string.print_merchant_delivery)
        "customer_delivery" -> StringResources.getString(R.string.print_delivery)
        else -> receiptType
    }
}
