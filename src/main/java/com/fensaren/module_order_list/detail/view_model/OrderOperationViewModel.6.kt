package com.fensaren.module_order_list.detail.view_model

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.ViewModel
import app.common.util.ShopUtil
import app.common.util.StringResUtils
import app.log.LogUtils
import app.common.util.MoneyFormatter
import com.fensaren.data.checkout.fee.model.CurrencySetting
import com.fensaren.data.checkout.model.ThirdPartyTerminalItemModel
import com.fensaren.data.checkout.repository.CheckoutRepository
import com.fensaren.data.order.model.detail_v2.BillRefundDishItemModel
import com.fensaren.data.order.model.detail_v2.BillTransactionModel
import com.fensaren.data.order.model.detail_v2.OrderSendSmsReceiptModel
import com.fensaren.data.order.model.detail_v2.getSelectDishRate
import com.fensaren.data.order.model.detail_v2.selectDishAmountTotal
import com.fensaren.data.order.repository.CloudPrinterRepository
import com.fensaren.data.order.repository.OrderRepository
import com.fensaren.data.pay.pax_si.exception.PaxNoTerminalException
import com.fensaren.data.pay.pax_si.model.PaxSiPayResponseModel
import com.fensaren.data.shop.model.TerminalBrandInfo
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.module_order_list.R
import com.fensaren.module_printer.printer.model.PrintReceiptItemModel
import com.fensaren.module_printer.printer.repository.PrintRepository
import math.DecimalMath
import java.math.BigDecimal

class OrderOperationViewModel(
    private val printRepo: PrintRepository,
    private val shopRepo: ShopRepository,
    private val orderRepo: OrderRepository,
    private val cloudRepo: CloudPrinterRepository,
    private val checkoutRepository: CheckoutRepository,
    private val userRepository: UserRepository,
) : ViewModel() {

    var customTipsAmount: MutableState<Long> = mutableStateOf(0L)

    var isQuerying: MutableState<Boolean> = mutableStateOf(false)

    var refundDishItems: SnapshotStateList<BillRefundDishItemModel> = mutableStateListOf()

    var printReceiptItems: List<PrintReceiptItemModel> = emptyList()

    var sendSmsReceiptModel: OrderSendSmsReceiptModel? = null

    val isShowRetryQueryDialog: MutableState<Boolean> = mutableStateOf(false)


    /**
     * Adjusts the tip on a PAX transaction. The terminal address comes from the shop's online
     * terminal list, or else from the local terminal config, and the call fails if neither gives
     * an address.
     */
    suspend fun paxTransactionAdjust(context: Context, tipsAmount: Long, transaction: BillTransactionModel): Result<PaxSiPayResponseModel> {

        val shopId = ShopUtil.getShopId(shopRepo)
        // An empty shop id is only logged. The terminal lookup still runs with it.
        if (shopId.isEmpty()){
            LogUtils.writeLog("Exception", mapOf(
                "func" to "paxTransactionAdjust",
                "msg" to "shopId is empty",
                "transId" to transaction.trans_id,
                "callStack" to LogUtils.buildCallStack(),
            ))
        }

        // 查询 shop 的 terminal 列表, 如果 device 为 pax, 则获取 ip 和 port
        val terminalList = shopRepo.getThirdPartyTerminalList(shopId, "payments_hub",online = true)

        var paxModel: ThirdPartyTerminalItemModel? = null
        // When the list is null or empty, or has no matching terminal_id, paxModel stays null and
        // the config fallback below decides.
        if (!terminalList.isNullOrEmpty()) {
            paxModel = terminalList.find {
                it.terminal_id == transaction.device_id
            }
            if (paxModel == null) {
                LogUtils.writeLog("Exception", mapOf(
                    "func" to "paxTransactionAdjust",
                    "msg" to "terminal not found",
                    "shopId" to shopId,
                    "transId" to transaction.trans_id,
                    "device_id" to transaction.device_id,
                    "terminalList.size" to terminalList.size,
                    "terminalList" to terminalList,
                    "callStack" to LogUtils.buildCallStack(),
                ))
            }
        } else {
            LogUtils.writeLog("Exception", mapOf(
                "func" to "paxTransactionAdjust",
                "msg" to "ThirdPartyTerminalList isNullOrEmpty",
                "shopId" to shopId,
                "transId" to transaction.trans_id,
                "terminalList" to terminalList?.size,
                "callStack" to LogUtils.buildCallStack(),
            ))
        }


        var ip = paxModel?.ip
        var port = paxModel?.port


        // 如果拿不到信息, 尝试从终端配置中获取
        if (ip.isNullOrBlank() || port.isNullOrBlank()) {
            // Logs only when a terminal matched but its address is incomplete. The no-match case
            // was already logged above.
            if (paxModel != null) {
                LogUtils.writeLog("Exception", mapOf(
                    "func" to "paxTransactionAdjust",
                    "msg" to "ip or port err",
                    "transId" to transaction.trans_id,
                    "ip" to paxModel?.ip,
                    "port" to paxModel?.port,
                    "paxModel" to paxModel,
                    "callStack" to LogUtils.buildCallStack(),
                ))
            }

            val terminalConfig = shopRepo.getPaymentTerminalConfig()
            // The local config is used only if it is a PAX device whose sn equals the
            // transaction's device_id.
            if (terminalConfig?.brandInfo == TerminalBrandInfo.PAX && terminalConfig.sn == transaction.device_id) {
                // Pax信息
                ip = terminalConfig.ip
                port = terminalConfig.port
            } else {
                LogUtils.writeLog("Exception", mapOf(
                    "func" to "paxTransactionAdjust",
                    "msg" to "terminalConfig is null",
                    "transId" to transaction.trans_id,
                    "device_id" to transaction.device_id,
                    "sn" to (terminalConfig?.sn ?: "null"),
                    "brandInfo" to (terminalConfig?.brandInfo ?: "null"),
                    "ip" to (terminalConfig?.ip ?: "null"),
                    "port" to (terminalConfig?.port ?: "null"),
                    "terminalConfig" to (terminalConfig ?: "null"),
                    "callStack" to LogUtils.buildCallStack(),
                ))
            }
        }

        // Without a usable ip and port, no request is sent. The caller gets PaxNoTerminalException
        // instead.
        if (ip.isNullOrBlank() || port.isNullOrBlank()) {
            return Result.failure(
                PaxNoTerminalException("2", StringResUtils.getFormattedString(R.string.payment_terminal_no_terminal_sn, transaction.device_id ?: ""))
            )
        }
        // 设置目标设备信息
        getPaxSiPayManager().setupCommunication(ip, port)

        // The tip is sent as the decimal string of the Long, and a missing third_party_trans_id is
        // sent as an empty string.
        val result = getPaxSiPayManager().doCreditRequestForAdjustTips(
            context,
            transId = transaction.third_party_trans_id ?: "",
            amount = tipsAmount.toString(),
            syncTransId = transaction.device_id,
            posId = ShopUtil.getShopId(shopRepo),
            shopRepo,
        )

        // Returned unchanged. Failures from the terminal are not logged here.
        return result
    }

    /**
     * 获取已选中已支付的商品 对应的各个金额总计
     */
    fun getAdjustableAmount(): Long {

        // A null bill makes every deduction zero, and the total check below then returns 0.
        val currentBillModel = getCurrentBill()

        // 已选中商品消费累计总额
        val selectDishAmountTotal = refundDishItems.selectDishAmountTotal()

        val selectDishRate = refundDishItems.getSelectDishRate()

        val dishPaidAmountTotal = selectDishAmountTotal


        // 计算 已选商品 被整单扣减的金额
        val discountTotal = DecimalMath.multiply(BigDecimal.valueOf(currentBillModel?.discount_total ?: 0L), selectDishRate)
        val couponTotal = DecimalMath.multiply(BigDecimal.valueOf(currentBillModel?.coupon_total ?: 0L), selectDishRate)
        val cashier = DecimalMath.multiply(BigDecimal.valueOf(currentBillModel?.cash_voucher ?: 0L), selectDishRate)
        val cashDiscountTotal = DecimalMath.multiply(BigDecimal.valueOf(currentBillModel?.cash_discount_total ?: 0L), selectDishRate)

        // All four prorated deductions are subtracted before rounding, so rounding happens once on
        // the net amount.
        val resultAmount =  dishPaidAmountTotal.subtract(discountTotal).subtract(couponTotal).subtract(cashier).subtract(cashDiscountTotal)

        // Converts to minor units using the current currency's decimals. The clamp below compares
        // this value with the bill total.
        val cents = DecimalMath.toCents(resultAmount, CurrencySetting(MoneyFormatter.currencySymbol, MoneyFormatter.decimalPlaces))

        // The result is clamped to the range 0..bill total, so large deductions never give a
        // negative amount. A null bill, or a total of zero or less, always yields 0.
        return if ((currentBillModel?.total ?: 0L) > 0L) {
            Math.min(Math.max(cents, 0L), currentBillModel?.total ?: 0L)
        } else {
            0L
        }


    }


}
