/*
 * Prints per-item kitchen tags for orders and delivery orders on the shop's TSPL printers, asks
 * the cloud printer service to print tags for the same order, and reports one combined success or
 * failure. Each public entry point first runs tagPrintRuleMatch, which hands every printer setting
 * of paper type "kitchen_preparation" to a print runner. The runner filters the order's items by
 * that setting's product scope and sends one tag per unit of quantity through printTagItem. The
 * cloud step then runs with parameters set by initParams. The order detail and cloud parameters
 * live in mutable fields that each print overwrites, so overlapping calls on one instance would
 * share them.
 */
package app.printer.tag

import app.bluetooth.PrinterService
import app.common.util.MoneyFormatter
import app.common.util.ShopUtil
import app.printer.helper.DeliveryMethodText
import app.printer.helper.OrderLabels
import com.fensaren.data.delivery.common.model.DeliveryOrderDetailModel
import com.fensaren.data.order.exception.CloudPrinterEmptyException
import com.fensaren.data.order.exception.CloudPrinterOfflineException
import com.fensaren.data.order.model.detail_v2.DishesFare
import com.fensaren.data.order.model.detail_v2.DishesItem
import com.fensaren.data.order.model.detail_v2.ExtraNeeding
import com.fensaren.data.order.model.detail_v2.ExtraOptions
import com.fensaren.data.order.model.detail_v2.Spec
import com.fensaren.data.order.model.detail_v2.Values
import com.fensaren.data.order.model.detail_v2.ext.getsSpecOptionsName
import com.fensaren.data.order.model.detail_v2.getQrCodeStr
import com.fensaren.data.order.model.detail_v4.OrderDetailV4
import com.fensaren.data.order.repository.CloudPrinterRepository
import com.fensaren.data.order.repository.OrderRepository
import com.fensaren.data.printer.repository.PrinterRepository
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.export_db.entity.KitchenSetting
import com.fensaren.export_db.entity.PrinterEntity
import com.fensaren.export_db.entity.ReceiptSetting
import com.fensaren.project_common.new_printer.PrinterConnectType
import com.fensaren.project_common.new_printer.model.PrintDataModel
import com.fensaren.project_common.new_printer.model.PrinterInfoModel
import com.fensaren.project_common.new_printer.model.TagPrinterDataModel
import printer.tag.DeviceSettings
import printer.tag.PrinterConnector
import printer.utils.PrinterLog

/**
 * Prints order tags on the shop's local tag printers and through the cloud
 * printer service, and reports the combined outcome through callbacks.
 */
class PrintTagManager(
    private val orderRepository: OrderRepository,
    private val shopRepository: ShopRepository,
    private val printerRepository: PrinterRepository,
    private val cloudPrinterRepository: CloudPrinterRepository?,
) {
    /**
     * Order detail for printTag. The first matched printer loads it in tagPrintSubOrders, and
     * later printers reuse it. printTag clears it at its start and again before the cloud step.
     */
    private var orderDetail: OrderDetailV4? = null
    /**
     * Set on every printDeliveryTag call, null included, and read by tagPrintDeliverOrder while
     * the rule match loop runs.
     */
    private var deliveryOrderDetail: DeliveryOrderDetailModel? = null

    /**
     * The cloud print parameters below are written only by initParams and read by the two cloud
     * print methods.
     */
    private var parentOrderId = ""
    private var subOrderId = ""
    /**
     * One of "origin", "sub" or "parent", as chosen in initParams.
     */
    private var originType = ""

    // ---- Cloud tag printing ----

    private suspend fun cloudPrintTag(
        onPrinterEmpty: () -> Unit,
        onPrintFail: () -> Unit
    ) {
        // Without a cloud repository this returns without calling either callback, so the callers
        // treat the cloud step as not failed.
        val repo = cloudPrinterRepository ?: return
        val shopId = ShopUtil.getShopId2(shopRepository)
        // Requests the "tag" print type with an empty list. Only CloudPrinterEmptyException maps
        // to onPrinterEmpty; offline and every other error map to onPrintFail.
        repo.cloudPrint(shopId, parentOrderId, subOrderId, originType, "tag", emptyList())
            .onFailure { error ->
                if (error is CloudPrinterOfflineException) onPrintFail()
                else if (error is CloudPrinterEmptyException) onPrinterEmpty()
                else onPrintFail()
            }
    }

    private suspend fun deliveryCloudPrintTag(
        onPrinterEmpty: () -> Unit,
        onPrintFail: () -> Unit
    ) {
        val repo = cloudPrinterRepository ?: return
        val shopId = ShopUtil.getShopId2(shopRepository)
        // Sends only the shop and parentOrderId, which printDeliveryTag has set to the delivery
        // order id through initParams.
        repo.printDeliveryTag(shopId, parentOrderId)
            .onFailure { error ->
                if (error is CloudPrinterEmptyException) onPrinterEmpty()
                else onPrintFail()
            }
    }

    // ---- Order detail loader ----

    private suspend fun getOrderDetailForPrint(orderId: String) {
        val shopId = ShopUtil.getShopId2(shopRepository)
        // A failed load leaves orderDetail unchanged and raises nothing. Callers clear the field
        // first and then check it for null.
        orderRepository.getOrderDetailV4(orderId, shopId).onSuccess {
            orderDetail = it
        }
    }

    private suspend fun initParams(parentOrderId: String, subOrderId: String) {
        this.parentOrderId = parentOrderId
        this.subOrderId = subOrderId
        // An "e_menu" service type always gives "origin". Otherwise a non-blank subOrderId gives
        // "sub" and a blank one gives "parent". Both callers pass "", so the result is "parent"
        // unless the service type is "e_menu".
        originType = when (ShopUtil.getServiceType(shopRepository)) {
            "e_menu" -> "origin"
            else -> if (subOrderId.isNotBlank()) "sub" else "parent"
        }
    }

    // ---- Public entry points ----

    suspend fun printDeliveryTag(
        orderDetail: DeliveryOrderDetailModel?,
        onPrintFail: () -> Unit,
        onPrintSuccess: () -> Unit
    ) {
        this.deliveryOrderDetail = orderDetail
        // printerFail and cloudPrinterFail come from the cloud step, deliverOrderFail from local
        // printing, and noPrinterFail marks that no local printer setting matched.
        var printerFail = false
        var deliverOrderFail = false
        var cloudPrinterFail = false
        var noPrinterFail = false

        // The first lambda runs only when no printer setting matched; the second runs once for
        // each matched setting.
        tagPrintRuleMatch(
            { noPrinterFail = true },
            onKitchenPrint@{ receiptSetting, kitchenSetting, printer ->
                val paperCount = receiptSetting.count
                val paperType = receiptSetting.paper_type
                val isPrintAll: Boolean = kitchenSetting.print_product_setting.is_print_all
                val spuIds: List<String> = kitchenSetting.print_product_setting.spu_scope_values
                val categoryIds: List<String> = kitchenSetting.print_product_setting.category_scope_values
                val platform = deliveryOrderDetail?.platform ?: ""
                // A success clears deliverOrderFail, so the outcome of the last matched setting
                // decides the local result.
                tagPrintDeliverOrder(
                    paperCount,
                    paperType,
                    isPrintAll,
                    spuIds,
                    categoryIds,
                    printer,
                    onPrintFail = { deliverOrderFail = true },
                    onPrintSuccess = { deliverOrderFail = false },
                    platform = platform
                )
            }
        )

        // Uses the delivery order id as the parent id with an empty sub-order id, or "" if no
        // detail was given.
        initParams(deliveryOrderDetail?.orderId ?: "", "")
        deliveryCloudPrintTag(
            onPrinterEmpty = { cloudPrinterFail = true },
            onPrintFail = { printerFail = true }
        )
        // With no matched printer, a cloud result of empty or failed means failure. With a matched
        // printer, a cloud "empty" alone does not fail, but a local or cloud failure does.
        // Example: no printer and cloud empty gives fail; a matched printer that succeeds and
        // cloud empty gives success.
        if (noPrinterFail && (cloudPrinterFail || printerFail)) {
            onPrintFail()
        } else if (!noPrinterFail && (deliverOrderFail || printerFail)) {
            onPrintFail()
        } else {
            onPrintSuccess()
        }
    }

    suspend fun printTag(
        orderId: String,
        onPrintFail: () -> Unit,
        onPrintSuccess: () -> Unit
    ) {
        // Cleared so that the first matched printer loads fresh detail instead of reusing detail
        // from an earlier order.
        orderDetail = null
        var printerFail = false
        var printFail = false
        var cloudPrinterFail = false
        var noPrinterFail = false

        tagPrintRuleMatch(
            { noPrinterFail = true },
            onKitchenPrint@{ receiptSetting, kitchenSetting, printer ->
                val printCount = receiptSetting.count
                val paperType = receiptSetting.paper_type
                val isPrintAll: Boolean = kitchenSetting.print_product_setting.is_print_all
                val spuIds: List<String> = kitchenSetting.print_product_setting.spu_scope_values
                val categoryIds: List<String> = kitchenSetting.print_product_setting.category_scope_values
                // The success callback does nothing, so once any printer sets printFail it stays
                // true for the rest of the call.
                tagPrintSubOrders(
                    orderId,
                    printCount,
                    paperType,
                    isPrintAll,
                    spuIds,
                    categoryIds,
                    printer,
                    onPrintFail = { printFail = true },
                    onPrintSuccess = { }
                )
            }
        )

        // Cleared so the cloud step uses a freshly loaded detail. If loading fails, the cloud
        // step is skipped and the print reports failure.
        orderDetail = null
        getOrderDetailForPrint(orderId)
        if (orderDetail == null) {
            printerFail = true
        } else {
            // Takes the id from the loaded detail rather than from the orderId argument.
            initParams(orderDetail?.order_id ?: "", "")
            cloudPrintTag(
                onPrinterEmpty = { cloudPrinterFail = true },
                onPrintFail = { printerFail = true }
            )
        }
        // Same decision as in printDeliveryTag. Here printerFail is also set when the order detail
        // could not be loaded.
        if (noPrinterFail && (cloudPrinterFail || printerFail)) {
            onPrintFail()
        } else if (!noPrinterFail && (printFail || printerFail)) {
            onPrintFail()
        } else {
            onPrintSuccess()
        }
    }

    // ---- Internal print runners ----

    private suspend fun tagPrintDeliverOrder(
        printCount: Int,
        paperType: String,
        isPrintAll: Boolean,
        spuIdList: List<String>,
        categoryIdList: List<String>,
        printerEntity: PrinterEntity?,
        onPrintFail: () -> Unit,
        onPrintSuccess: () -> Unit,
        platform: String
    ) {
        // With no delivery detail the runner reports success without printing or logging.
        val deliverOrderDetail = deliveryOrderDetail
        if (deliverOrderDetail == null) {
            onPrintSuccess()
            return
        }

        // Delivery orders from any platform other than orderpin, veltalia or orderout print every
        // item and ignore the product scope. An empty platform falls through to the scope check.
        val items = if (deliverOrderDetail.platform != "orderpin"
            && platform.isNotEmpty()
            && platform != "veltalia"
            && platform != "orderout"
        ) {
            deliverOrderDetail.dishesItemInfo?.items
        } else if (!isPrintAll) {
            // Keeps an item if its spu_id is listed or any of its category ids is listed. Example:
            // spu list ["a"] and category list ["c1"] keep an item with spu "b" and categories c1
            // and c2.
            deliverOrderDetail.dishesItemInfo?.items?.filter { dishesItem ->
                val categoryIdSet = dishesItem.categories?.map { it.id } ?: emptyList()
                spuIdList.contains(dishesItem.spu_id)
                    || categoryIdList.intersect(categoryIdSet.toSet()).isNotEmpty()
            }
        } else deliverOrderDetail.dishesItemInfo?.items

        // When nothing is left to print, success is reported and no log is sent.
        if (items.isNullOrEmpty()) {
            onPrintSuccess()
            return
        }

        // Sets the shared cloud parameters from this delivery order before logging.
        initParams(deliverOrderDetail.orderId, "")
        // Logs print status 1 with the printer serial once per matched setting, before any tag is
        // sent.
        PrinterLog.sendLog(
            ShopUtil.getShopId2(shopRepository),
            "",
            deliverOrderDetail.orderId,
            paperType,
            printCount,
            remark = "",
            printStatus = 1,
            printerSn = printerEntity?.sn ?: ""
        )

        // Convert delivery items to order items for printing
        var dishesItemList = items.map { dishesItem ->
            var price = dishesItem.fare.price
            // The tag price is the base price plus the price of every value in every extra option,
            // whatever its type. Example: base 1000 with values 200 and 50 gives 1250.
            dishesItem.extraOptionList?.forEach { extraOptions ->
                extraOptions.values?.forEach { values ->
                    price += values.price
                }
            }
            // Options of type "option" and "needing" are mapped into their own lists, and other
            // types are dropped. The spec is empty, and the summed price becomes item_sale_price,
            // which printTagItem prints.
            DishesItem(
                collect_code = dishesItem.custom_code ?: "",
                quantity = dishesItem.quantity.toInt(),
                name = dishesItem.name,
                spec = Spec(),
                extraOptions = dishesItem.extraOptionList?.filter { it.type == "option" }?.map { needing ->
                    ExtraOptions(
                        name = needing.name,
                        values = needing.values?.map { value ->
                            Values(
                                name = value.name,
                                custom_code = value.custom_code ?: ""
                            )
                        } ?: emptyList<Values>()
                    )
                },
                extraNeedings = dishesItem.extraOptionList?.filter { it.type == "needing" }?.map { needing ->
                    ExtraNeeding(
                        name = needing.name,
                        values = needing.values?.map { value ->
                            Values(
                                name = value.name,
                                custom_code = value.custom_code ?: ""
                            )
                        } ?: emptyList<Values>()
                    )
                },
                fare = DishesFare(
                    price = price,
                    item_sale_price = price
                ),
            )
        }

        // index runs over every printed unit across all items, and dishesItemCount is the total
        // unit count. Example: quantities 2 and 1 give tags 1/3, 2/3 and 3/3.
        var index = 1
        val dishesItemCount = dishesItemList.sumOf { it.quantity }
        dishesItemList.forEach { item ->
            for (i in 1..item.quantity) {
                printTagItem(
                    printerBrand = printerEntity?.printer_brand ?: "",
                    printerName = printerEntity?.sn ?: "",
                    printerType = printerEntity?.printer_type ?: "",
                    pickUpNumber = deliverOrderDetail.mealNumber,
                    orderType = if (deliverOrderDetail.platform == "orderpin") {
                        // orderpin orders show their delivery method; every other platform shows a
                        // label derived from the platform name.
                        DeliveryMethodText.translateDeliveryMethod(deliverOrderDetail.deliveryMethod)
                    } else {
                        OrderLabels.orderTypeLabel(deliverOrderDetail.platform)
                    },
                    orderAt = deliverOrderDetail.times.orderAt,
                    index = index,
                    printCount = dishesItemCount,
                    feedLength = printerEntity?.feed_length ?: 0,
                    printWidth = printerEntity?.print_width ?: 0,
                    printQrCode = printerEntity?.isPrintQrCode ?: false,
                    dishesItem = item
                )
                index++
            }
        }
        // Success is reported once the tags are handed to the connector, without a result from the
        // printer.
        onPrintSuccess()
    }

    fun printTagItem(
        printerBrand: String,
        printerName: String,
        printerType: String,
        pickUpNumber: String,
        orderType: String,
        orderAt: Long,
        dishesItem: DishesItem,
        printCount: Int,
        index: Int,
        feedLength: Int,
        printWidth: Int,
        printQrCode: Boolean = false,
        printMode: String = ""
    ) {
        // printerType must equal a PrinterConnectType constant name, or Enum.valueOf throws
        // IllegalArgumentException. This includes the "" the runners pass when printerEntity is
        // null.
        val brand = PrinterConnectType.valueOf(printerType)
        // The printer model is fixed to "tspl", the same kind of printer that tagPrintRuleMatch
        // loads.
        val printerInfoEntity = PrinterInfoModel(
            name = printerName,
            connectType = brand,
            printerBrand = printerBrand,
            printerModel = "tspl",
            printMode = printMode
        )

        // The pickup number is shown with a leading "#". The price uses item_sale_price, or 0 when
        // fare is null. The QR text, when enabled, is the bare pickup number, "|", then
        // getQrCodeStr of the item.
        val tagModel = TagPrinterDataModel(
            pickUpNumber = "#${pickUpNumber}",
            printCount = printCount,
            index = index,
            spuName = dishesItem.spuName,
            specOptions = dishesItem.getsSpecOptionsName(),
            price = MoneyFormatter.formatMoney(dishesItem.fare?.item_sale_price ?: 0),
            orderType = orderType,
            orderAt = orderAt,
            qrCode = if (printQrCode) {
                "$pickUpNumber|${getQrCodeStr(dishesItem)}"
            } else {
                ""
            },
            feedLength = feedLength,
            printWidth = printWidth
        )
        // Each tag's task id joins the device prefix, the tag's position and the total, for
        // example prefix_2_5 for the second tag of five.
        val taskId = "${DeviceSettings.taskIdPrefix()}_${index}_${printCount}"
        // Sends the tag without waiting for or returning a print result.
        PrinterConnector.print(
            printerInfoEntity,
            PrintDataModel(
                tagPrinterDataModel = tagModel,
                taskId = taskId
            )
        )
    }

    /**
     * Walks every TSPL printer of the shop and each of its kitchen settings. onKitchenPrint is
     * called once per receipt setting of paper type "kitchen_preparation", so a printer with two
     * such settings prints twice.
     */
    suspend fun tagPrintRuleMatch(
        onPrinterEmpty: () -> Unit,
        onKitchenPrint: suspend (ReceiptSetting, KitchenSetting, PrinterEntity) -> Unit
    ) {
        val shopId = ShopUtil.getShopId2(shopRepository)
        val printerList = printerRepository.getTsplPrinters(shopId)
        var matchSuccess = false
        printerList.forEach { printer: PrinterEntity ->
            printer.print_setting.kitchen_setting_list?.forEach { kitchenSetting ->
                kitchenSetting.receipt_setting?.filter {
                    it.paper_type == "kitchen_preparation"
                }?.forEach {
                    matchSuccess = true
                    onKitchenPrint(it, kitchenSetting, printer)
                }
            }
        }
        // Runs when there are no printers or none had a matching setting; an empty list also
        // leaves matchSuccess false.
        if (printerList.isEmpty() || !matchSuccess) onPrinterEmpty()
    }

    private suspend fun tagPrintSubOrders(
        orderId: String,
        printCount: Int,
        paperType: String,
        isPrintAll: Boolean,
        spuIdList: List<String>,
        categoryIdList: List<String>,
        printerEntity: PrinterEntity?,
        onPrintFail: () -> Unit,
        onPrintSuccess: () -> Unit
    ) {
        // Loads the detail only on the first matched printer; later printers reuse the field.
        if (orderDetail == null) getOrderDetailForPrint(orderId)

        // The serial and brand are used for the connection check. The printTagItem call below
        // passes its own copies from printerEntity.
        val printerName = printerEntity?.sn
        val printerBrand = printerEntity?.printer_brand ?: ""
        // Connection state is read once before printing and, with a loaded order detail, decides
        // the result. printTagItem reports nothing back; a missing order detail reports failure.
        val printResult = PrinterService.isConnected(printerName, printerBrand)
        // Inside this block printCount is the total quantity across all sub-orders, including
        // canceled and out-of-scope items. This shadows the receipt count parameter, and tags show
        // this total.
        orderDetail?.let { detail ->
            // Total quantity of all dishes across every sub-order
            val printCount = detail.sub_order_list?.sumOf { subOrderInfo ->
                subOrderInfo.dishes_items.sumOf { it.quantity }
            } ?: 0
            var index = 1
            detail.sub_order_list?.forEach { subOrderInfo ->
                subOrderInfo.dishes_items.forEach { item ->
                    val canPrint = if (item.status != "canceled" && item.status != "food_back") {
                        if (!isPrintAll) {
                            val categoryIdSet = item.category_list?.map { it.id } ?: emptyList()
                            spuIdList.contains(item.spuId)
                                    || categoryIdList.intersect(categoryIdSet.toSet()).isNotEmpty()
                        } else true
                    } else false
                    // index advances for skipped units too, so a tag's number is its position in
                    // the whole order. Example: a canceled item with quantity 2 followed by a
                    // printed item with quantity 1 gives one tag, 3/3.
                    for (i in 1..item.quantity) {
                        if (canPrint) {
                            printTagItem(
                                printerBrand = printerEntity?.printer_brand ?: "",
                                printerName = printerEntity?.sn ?: "",
                                printerType = printerEntity?.printer_type ?: "",
                                pickUpNumber = detail.pick_up_code ?: "",
                                orderType = OrderLabels.orderTypeLabel(detail.type),
                                orderAt = subOrderInfo.create_at ?: 0,
                                index = index,
                                printCount = printCount,
                                feedLength = printerEntity?.feed_length ?: 0,
                                printWidth = printerEntity?.print_width ?: 0,
                                dishesItem = item,
                                printQrCode = printerEntity?.isPrintQrCode ?: false,
                                printMode = printerEntity?.printer_mode ?: ""
                            )
                        }
                        index++
                    }
                }
            }
        }
        // Fails when the printer was not connected before printing or when no detail could be
        // loaded; otherwise success.
        if (!printResult || orderDetail == null) {
            onPrintFail()
        } else {
            onPrintSuccess()
        }
    }
}
