/*
 * Sends tag print jobs for an order to one printer, as a suspend callback that takes receipt,
 * kitchen and printer settings. Two independent sources are held in object references: a sub-order
 * and a delivery order. If both are set, two print calls are made with the sub-order first; if
 * neither is set, nothing is printed. Each source's dishes are narrowed by the kitchen product
 * scope, then passed with an order number, a type label and a creation time to printTagsStatic.
 * Delivery dishes are first converted into the DishesItem shape used for the sub-order path.
 */
package com.fensaren.orderpin.print

import app.printer.helper.DeliveryMethodText
import app.printer.helper.OrderLabels
import com.fensaren.data.delivery.common.model.DeliveryOrderDetailModel
import com.fensaren.data.delivery.common.model.DishesItemInfoItemModel
import com.fensaren.data.order.model.detail_v2.DishesFare
import com.fensaren.data.order.model.detail_v2.DishesItem
import com.fensaren.data.order.model.detail_v2.ExtraNeeding
import com.fensaren.data.order.model.detail_v2.ExtraOptions
import com.fensaren.data.order.model.detail_v2.Spec
import com.fensaren.data.order.model.detail_v2.SubOrderModel
import com.fensaren.data.order.model.detail_v2.Values
import com.fensaren.export_db.entity.CustomData
import com.fensaren.export_db.entity.KitchenSetting
import com.fensaren.export_db.entity.PrinterEntity
import com.fensaren.export_db.entity.ReceiptSetting
import kotlin.jvm.internal.Ref

/**
 * The references are read only when invoke runs, so whatever element they hold at that moment is
 * what gets printed.
 */
class TagNewOrderPrintBuilder(
    private val subOrderRef: Ref.ObjectRef<SubOrderModel?>,
    private val deliveryOrderRef: Ref.ObjectRef<DeliveryOrderDetailModel?>,
    private val model: AutoPrintViewModel,
    private val data: CustomData
) : suspend (ReceiptSetting, KitchenSetting, PrinterEntity) -> Unit {

    /** With the loaded details themselves (either may be null). */
    constructor(
        subOrder: SubOrderModel?,
        deliveryOrder: DeliveryOrderDetailModel?,
        model: AutoPrintViewModel,
        data: CustomData
    ) : this(
        Ref.ObjectRef<SubOrderModel?>().apply { element = subOrder },
        Ref.ObjectRef<DeliveryOrderDetailModel?>().apply { element = deliveryOrder },
        model,
        data
    )

    override suspend fun invoke(
        receiptSetting: ReceiptSetting,
        kitchenSetting: KitchenSetting,
        printerEntity: PrinterEntity
    ) {
        // Canceled and food_back dishes are always dropped on this path. A null item list stays
        // null and is passed on to printing as null.
        subOrderRef.element?.let { detail ->
            val validDishes = detail.dishesItems.items?.filterNot {
                it.status == "canceled" || it.status == "food_back"
            }
            // With is_print_all, every remaining dish prints. Otherwise a dish prints if its spuId
            // is in the SPU scope or any of its category ids is in the category scope; for
            // example, categories [3, 7] against a scope of [7] match.
            val filteredDishes = if (kitchenSetting.print_product_setting.is_print_all) {
                validDishes
            } else {
                validDishes?.filter { dishes ->
                    val dishesCategoryIds = dishes.category_list?.map { c -> c.id } ?: emptyList()
                    val scopeCategoryIds = kitchenSetting.print_product_setting.category_scope_values
                    val scopeSpuIds = kitchenSetting.print_product_setting.spu_scope_values

                    scopeSpuIds.contains(dishes.spuId) ||
                            scopeCategoryIds.intersect(dishesCategoryIds.toSet()).isNotEmpty()
                }
            }
            // A missing pick-up code prints as an empty order number.
            val orderId = detail.pick_up_code ?: ""
            val orderType = OrderLabels.orderTypeLabel(detail.type)
            val createdAt = detail.createAt
            // A null QR-code flag on the printer is treated as false.
            AutoPrintViewModel.printTagsStatic(
                model,
                printerEntity.printer_brand,
                printerEntity.sn,
                printerEntity.printer_type,
                data.taskId,
                orderId,
                orderType,
                createdAt,
                dishes = filteredDishes,
                feedLength = printerEntity.feed_length,
                printWidth = printerEntity.print_width,
                addPrintWorkTime = data.addPrintWorkTimestamp,
                isPrintQrcode = printerEntity.isPrintQrCode ?: false,
                printerMode = printerEntity.printer_mode
            )
        }

        // Unlike the sub-order path, canceled or returned dishes are not removed here. The scope
        // filter is skipped both for is_print_all and for the third-party case described below.
        deliveryOrderRef.element?.let { detail ->
            // Third-party synced orders (other than veltalia and orderout) keep all dishes unfiltered.
            val dishesItems: List<DishesItemInfoItemModel>? =
                if ((data.sub_type == "thirdparty_sync" && detail.platform != "veltalia" && detail.platform != "orderout") || kitchenSetting.print_product_setting.is_print_all) {
                    detail.dishesItemInfo?.items
                } else {
                    // This uses the same SPU-or-category rule as the sub-order path, read from
                    // spu_id and categories.
                    detail.dishesItemInfo?.items?.filter { item ->
                        val dishesCategoryIds = item.categories?.map { c -> c.id } ?: emptyList()
                        val scopeCategoryIds = kitchenSetting.print_product_setting.category_scope_values
                        val scopeSpuIds = kitchenSetting.print_product_setting.spu_scope_values

                        scopeSpuIds.contains(item.spu_id) ||
                                scopeCategoryIds.intersect(dishesCategoryIds.toSet())
                                    .isNotEmpty()
                    }
                }
            val orderId = detail.mealNumber
            // For one platform value the label comes from the delivery method; every other
            // platform is labelled through orderTypeLabel.
            val orderType = if (detail.platform == "orderpin") {
                DeliveryMethodText.translateDeliveryMethod(detail.deliveryMethod)
            } else {
                OrderLabels.orderTypeLabel(detail.platform)
            }
            val createdAt = detail.times.orderAt

            val deliveryDishes: List<DishesItem> = (dishesItems ?: emptyList()).map { item ->
                val fare = item.fare
                val extraOptions = item.extraOptionList
                // The unit price adds the prices of all extra-option values, of every type, to the
                // fare price. For example, a fare of 1200 with values of 100 and 50 gives 1350.
                // Null value lists add 0.
                val extraOptionsPrice = extraOptions?.fold(0L) { acc, option ->
                    acc + (option.values?.sumOf { it.price } ?: 0L)
                } ?: 0L
                val price = fare.price + extraOptionsPrice
                val quantity = item.quantity.toInt()
                val name = item.name
                // A missing SKU attribute yields an empty spec id and name.
                val specId = item.sku_attribute?.id ?: ""
                val specName = item.sku_attribute?.name ?: ""
                // Entries of type option become ExtraOptions and entries of type needing become
                // ExtraNeeding. Entries of any other type still count toward the price but are not
                // listed.
                val options = item.extraOptionList?.filter { it.type == "option" }?.map { o ->
                    ExtraOptions(
                        name = o.name,
                        values = o.values?.map { v ->
                            Values(custom_code = v.custom_code ?: "", name = v.name)
                        } ?: emptyList(),
                    )
                }
                val needing = item.extraOptionList?.filter { it.type == "needing" }?.map { o ->
                    ExtraNeeding(
                        name = o.name,
                        values = o.values?.map { v ->
                            Values(custom_code = v.custom_code ?: "", name = v.name)
                        } ?: emptyList(),
                    )
                }

                // The fare carries the combined unit price, not multiplied by quantity.
                DishesItem(
                    extraNeedings = needing,
                    extraOptions = options,
                    fare = DishesFare(price = price),
                    name = name,
                    quantity = quantity,
                    spec = Spec(id = specId, name = specName),
                    custom_code = item.custom_code ?: ""
                )
            }

            // Unlike the sub-order path, the dish list here is never null, because a null source
            // list becomes an empty list. The print call is still made when no dish passes the
            // filter.
            AutoPrintViewModel.printTagsStatic(
                model,
                printerEntity.printer_brand,
                printerEntity.sn,
                printerEntity.printer_type,
                data.taskId,
                orderId,
                orderType,
                createdAt,
                dishes = deliveryDishes,
                feedLength = printerEntity.feed_length,
                printWidth = printerEntity.print_width,
                addPrintWorkTime = data.addPrintWorkTimestamp,
                isPrintQrcode = printerEntity.isPrintQrCode ?: false,
                printerMode = printerEntity.printer_mode
            )
        }

    }
}
