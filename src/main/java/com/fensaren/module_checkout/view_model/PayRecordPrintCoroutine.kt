/*
 * Prints the checkout record of one pay record on a given printer through the printer repository,
 * passing the shop id, store code, current session value and kitchen setting. The repository's
 * onFinished callback is a StringRefFlagSetter, which sets the shared receiptFinished flag to
 * true. This lets the caller tell when printing has reported back.
 */
package com.fensaren.module_checkout.view_model

import com.fensaren.data.order.model.detail_v2.PayRecord
import com.fensaren.data.printer.repository.PrinterRepository
import com.fensaren.export_db.entity.KitchenSetting
import com.fensaren.export_db.entity.PrinterEntity
import session.AppSession
import app.common.util.ShopUtil
import kotlin.jvm.internal.Ref

/**
 * Prints the checkout record of a pay record on one printer and marks the receipt as finished
 * through [receiptFinished] once printing reports back.
 */
internal class PayRecordPrintCoroutine(
    private val viewModel: BillViewModel,
    private val payRecord: PayRecord,
    private val orderId: String,
    private val shopStoreCode: String,
    private val receiptFinished: Ref.BooleanRef
) {
    /**
     * count and kitchenSetting are forwarded unchanged to printReceipt.
     */
    suspend fun createWith(
        count: Int,
        label: String,
        printer: PrinterEntity,
        kitchenSetting: KitchenSetting
    ) {
        val printerRepository: PrinterRepository = viewModel.printerRepository
        val shopId: String = ShopUtil.getShopId2(viewModel.shopRepository)
        // The checkout record id taken from the pay record selects which record the repository
        // prints.
        val checkoutRecordId = payRecord.checkout_record_id
        // The session value is read once, when the job is created, and passed along with the print
        // request.
        val sessionValue: String = AppSession.currentValue()
        printerRepository.printReceipt(
            shopId = shopId,
            orderId = orderId,
            shopStoreCode = shopStoreCode,
            checkoutRecordId = checkoutRecordId,
            printer = printer,
            count = count,
            kitchenSetting = kitchenSetting,
            onFinished = StringRefFlagSetter(receiptFinished),
            sessionValue = sessionValue
        )
    }
}
