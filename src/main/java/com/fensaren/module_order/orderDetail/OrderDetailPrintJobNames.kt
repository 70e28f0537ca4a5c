package com.fensaren.module_order.orderDetail

import com.fensaren.data.printer.model.NewReceiptTemplateModel
import com.fensaren.data.printer.repository.PrinterRepository
import com.fensaren.export_db.entity.KitchenSetting
import com.fensaren.export_db.entity.PrinterEntity
import print.template.PrinterJobDispatcher

/*
 * The order detail's template prints (order type change slip, temporary table code) under the
 * names its print pieces use, on PrinterJobDispatcher.printTemplate.
 */

/** The dispatcher itself (callers reach it through instance). */
val PrinterJobDispatcher.instance: PrinterJobDispatcher get() = this

/** Prints [items] (one receipt each, [saveExitFlag] copies) with [template] on [selectedPrinter]. */
suspend fun PrinterJobDispatcher.dispatchPrintJob(
    repository: PrinterRepository,
    saveExitFlag: Int,
    customerMapOrigin: Map<String, Any?>,
    template: NewReceiptTemplateModel,
    selectedPrinter: PrinterEntity?,
    selectedKitchen: KitchenSetting?,
    items: List<Map<String, Any?>>,
) = printTemplate(
    repository = repository,
    receiptCount = saveExitFlag,
    previewDataMap = customerMapOrigin,
    templateModel = template,
    printerModel = selectedPrinter,
    kitchenSetting = selectedKitchen,
    guestsDataMap = items,
)

/** The temporary table code receipt: [contents] printed [count] times with [template] on [printer]. */
suspend fun PrinterJobDispatcher.printTemporaryReceipt(
    repository: PrinterRepository,
    count: Int,
    previewData: Map<String, Any?>,
    template: NewReceiptTemplateModel,
    printer: PrinterEntity?,
    kitchenSetting: KitchenSetting?,
    contents: List<Map<String, Any?>>,
) = dispatchPrintJob(repository, count, previewData, template, printer, kitchenSetting, contents)
