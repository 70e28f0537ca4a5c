package com.fensaren.module_delivery.order_detail

import api.PrintApi
import app.common.util.ShopUtil
import com.fensaren.data.order.model.OrderPrintModel
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.module_printer.printer.repository.PrintRepository
import com.fensaren.project_common.net.NetClient

// The delivery order print the platform screens hand to ShopUtil (kept next to its callers, like the
// other areas' ShopUtil print calls, so it doesn't take over their printOrder calls).

private val deliveryPrintService: PrintRepository by lazy {
    PrintRepository(NetClient.ApiHost.getInstance().create(PrintApi::class.java))
}

/**
 * Prints the platform order in [model] for the print [scene] (e.g. "accept_online_order",
 * "thirdparty_new_order") and the further [scenes] (e.g. "preparation" for an unpaid order) through
 * the shop's print service; its result code (0 sent).
 */
internal suspend fun ShopUtil.printOrder(
    shopRepository: ShopRepository,
    scene: String,
    model: OrderPrintModel,
    scenes: List<String>? = null,
): Int = deliveryPrintService.printOrder(
    shopId = getShopId(shopRepository),
    orderId = model.orderId,
    subOrderId = model.subOrderId,
    extendId = model.labelExtendId ?: model.extendId,
    orderLevel = if (model.subOrderId.isNullOrBlank()) "parent" else "sub",
    paperTypeList = listOf(scene) + scenes.orEmpty(),
)
