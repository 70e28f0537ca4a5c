package app.printer.tag

import com.fensaren.data.printer.repository.PrinterRepository
import com.fensaren.export_db.entity.KitchenSetting
import com.fensaren.export_db.entity.PrinterEntity
import com.fensaren.data.order.model.detail_v2.getQrCodeStr

/**
 * Prints a kitchen receipt of an order (PrinterRepository.queryContentAndPrint) under the names
 * the receipt printer uses; onPrinterEmpty runs when the content or template can't be loaded.
 * deviceType only tells which kind of device asks and changes nothing in the job.
 */
suspend fun PrinterRepository.printKitchenOrder(
    shopId2: String,
    orderId: String,
    paperType: String,
    printCondition: String = "",
    subOrderId: String = "",
    printer: PrinterEntity?,
    printCount: Int = 1,
    kitchenSetting: KitchenSetting? = null,
    printSpuIds: List<String> = emptyList(),
    onPrinterEmpty: ((String) -> Unit)? = null,
    deviceType: String? = null,
) = queryContentAndPrint(
    shopId = shopId2,
    orderId = orderId,
    subOrderId = subOrderId,
    receiptType = paperType,
    printCondition = printCondition,
    printerEntity = printer,
    count = printCount,
    kitchenSetting = kitchenSetting,
    printSpuIds = printSpuIds,
    onFailure = onPrinterEmpty,
)

/** The QR code text of a dish (its getQrCodeStr), as a plain function. */
fun getQrCodeStr(dishesItem: com.fensaren.data.order.model.detail_v2.DishesItem): String = dishesItem.getQrCodeStr()

/** A category of a dish, by id. */
data class DishCategoryId(val id: String)

val com.fensaren.data.order.model.detail_v2.DishesItem.category_list: List<DishCategoryId>?
    get() = categories?.map { DishCategoryId(it) }

suspend fun com.fensaren.data.order.repository.OrderRepository.getOrderDetailV4(orderId: String, shopId: String) =
    getOrderDetailByOrderIdV4(orderId, shopId)
