package com.fensaren.module_home.change_schedule.print

import app.payment.PayChannelFormatter
import app.printer.helper.PrinterHelper
import com.fensaren.data.printer.exception.CloudPrintNotBind
import com.fensaren.data.printer.model.PrintingReportParams
import com.fensaren.data.printer.repository.PrinterRepository
import com.fensaren.export_db.entity.PrinterEntity

/*
 * The printing calls of ShiftViewModel in the shape it makes them, carried out by PrinterHelper and
 * PrinterRepository.
 */

/**
 * Prints a report on each of [printers] ([tag] is the paper type). onPrinterEmpty runs when there is
 * no printer, onConnectFailed when one cannot be reached; onPrint gets each reached printer's SN and
 * address once per copy.
 */
suspend fun PrinterHelper.printReport(
    tag: String,
    printers: List<PrinterEntity>,
    includeNotPaperTypeOrderReceipt: Boolean?,
    includeNotPaperTypeKitchenReceipt: Boolean?,
    onPrinterEmpty: (Boolean, Boolean) -> Unit,
    onConnectFailed: (Boolean, Boolean) -> Unit,
    onPrint: suspend (String, String) -> Unit,
) {
    printReceipts(
        paper_type = tag,
        printerList = printers,
        includeNotPaperTypeOrderReceipt = includeNotPaperTypeOrderReceipt,
        includeNotPaperTypeKitchenReceipt = includeNotPaperTypeKitchenReceipt,
        onPrinterEmpty = { onPrinterEmpty(false, false) },
        onConnectedFailed = { onConnectFailed(true, false) },
    ) { count, sn, printer, _ ->
        repeat(count) { onPrint(sn, printer.device_name) }
    }
}

/**
 * Prints a receipt on each of [printers]: onHasBlueTooth tells a Bluetooth printer was used, onHasNet
 * that a network printer could not be reached; onPrint runs once per copy.
 */
suspend fun PrinterHelper.printReceipts(
    tag: String,
    printers: List<PrinterEntity>,
    onHasBlueTooth: () -> Unit,
    onHasNet: () -> Unit,
    onPrint: suspend (PrinterEntity) -> Unit,
) {
    printReceipts(
        paper_type = tag,
        printerList = printers,
        onConnectedFailed = onHasNet,
    ) { count, _, printer, _ ->
        if (printer.printer_type == "bluetooth") onHasBlueTooth()
        repeat(count) { onPrint(printer) }
    }
}

/** Whether the shop's cloud printer takes the report: it fails with CloudPrintNotBind when none is bound. */
suspend fun PrinterRepository.reportCloudPrinting(params: PrintingReportParams): Result<Boolean> =
    queryCloudPrinter(params.business_id).fold(
        onSuccess = { Result.success(true) },
        onFailure = { Result.failure(CloudPrintNotBind()) },
    )

/** Label of a payment channel; with an EDC type the card-brand label (payChannelLabel). */
fun PayChannelFormatter.format(channel: String?, subChannel: String?, paymentForm: String?, edcType: String? = null): String =
    if (edcType == null) payChannelName(channel.orEmpty(), subChannel, paymentForm)
    else payChannelLabel(channel.orEmpty(), subChannel, paymentForm, edcType = edcType)

/** An error toast with the text as message. */
fun app.common.util.ToastHelper.showErrorText(message: String) = showErrorText(text = message)
