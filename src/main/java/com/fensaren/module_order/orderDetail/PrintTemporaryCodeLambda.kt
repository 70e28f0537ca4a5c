package com.fensaren.module_order.orderDetail

import com.blankj.utilcode.util.LanguageUtils
import com.fensaren.data.table.model.GenerateTableCodeModel
import com.fensaren.module_order.R
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import app.printer.helper.PrinterHelper
import app.common.util.ShopUtil
import app.common.util.ToastHelper

/**
 * Body of printTemporaryCode. For every generated table code it prints the temporary
 * code receipt on the universal receipt printers, then requests a cloud print; if the
 * cloud print fails while either flag is set, canEditPrice is set to true.
 */
internal class PrintTemporaryCodeLambda(
    private val generateTableCodeModel: GenerateTableCodeModel,
    private val orderDetailViewModel: OrderDetailViewModel,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Refs let the flag actions passed to printReceipts set these flags. They are declared
        // before the loop, so a flag set for one item stays set for every later item.
        val later = Ref.BooleanRef()
        val once = Ref.BooleanRef()
        // Null items means nothing is printed.
        val itemsList = generateTableCodeModel.items ?: return
        for (result in itemsList) {
            val tableCode = result.table_code_list?.lastOrNull()?.code ?: ""
            val lang = LanguageUtils.getAppliedLanguage() ?: LanguageUtils.getSystemLanguage()
            // Uses "en" when neither LanguageUtils lookup yields a locale.
            val language = lang?.language ?: "en"
            val shopId = ShopUtil.getShopId2(orderDetailViewModel.shopRepository)
            val list = orderDetailViewModel.printerRepository.getUniversalReceiptPrinters(shopId)
            PrinterHelper.printReceipts(
                "temporary_table_code",
                list,
                true,
                null,
                SetOnceFlagAction(once),
                SetLaterFlagAction(later),
                PrintTemporaryReceiptLambda(orderDetailViewModel, tableCode, language)
            )
            // The cloud print is requested whatever happened in the local print.
            val cloudShopId = ShopUtil.getShopId2(orderDetailViewModel.shopRepository)
            val res = orderDetailViewModel.tableRepository.cloudPrintTemporaryCode(cloudShopId, tableCode)
            if (res.isSuccess) ToastHelper.showSuccessRes(R.string.printer_printing)
            // canEditPrice is only set when the cloud print fails and a flag was set.
            if (res.isFailure && (later.element || once.element)) {
                orderDetailViewModel.getCanEditPrice().value = true
            }
        }
    }
}
