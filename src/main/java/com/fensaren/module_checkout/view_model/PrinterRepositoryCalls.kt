package com.fensaren.module_checkout.view_model

import com.fensaren.data.printer.repository.PrinterRepository

/**
 * queryContentAndPrint with every argument given by position and the optional ones as null
 * (the pre-checkout print passes them so); nulls take the repository's defaults.
 */
suspend fun PrinterRepository.queryContentAndPrint(
    shopId: String,
    orderId: String?,
    subOrderId: String?,
    receiptType: String?,
    printCondition: String?,
    extendId: String?,
    printerEntity: com.fensaren.export_db.entity.PrinterEntity?,
    count: Int,
    kitchenSetting: com.fensaren.export_db.entity.KitchenSetting?,
    isDelivery: Boolean,
    printSpuIds: List<String>?,
    onFailure: ((String) -> Unit)?,
    onSuccess: (() -> Unit)?,
    taskId: String?,
    addPrintWorkTime: Long?,
    isThirdDelivery: Boolean,
    platform: String?,
) = queryContentAndPrint(
    shopId = shopId,
    orderId = orderId.orEmpty(),
    subOrderId = subOrderId.orEmpty(),
    receiptType = receiptType.orEmpty(),
    printCondition = printCondition.orEmpty(),
    extendId = extendId.orEmpty(),
    printerEntity = printerEntity,
    count = count,
    kitchenSetting = kitchenSetting,
    isDelivery = isDelivery,
    printSpuIds = printSpuIds.orEmpty(),
    onFailure = onFailure,
    onSuccess = onSuccess,
    taskId = taskId,
    addPrintWorkTime = addPrintWorkTime ?: 0L,
    isThirdDelivery = isThirdDelivery,
    platform = platform.orEmpty(),
)
