/*
 * Turns channel data into the editable payment model, deep-copies that model and works out display
 * text from enum and method_enum. The copies wrap fresh state holders, so edits made on a copy
 * leave the source unchanged. The cash, GHL and Ezetap checks feed both the description text and
 * cannotChange.
 */
package com.fensaren.orderpin.main.store_manage.payment.model

import androidx.compose.runtime.mutableStateOf
import resource.StringResolver
import app.common.util.StringResUtils
import app.payment.PayChannelFormatter
import com.fensaren.data.shop.model.PayChannelListModel
import com.fensaren.orderpin.R

/**
 * Wraps the source's plain is_open and name values in new state holders so the UI can edit them.
 */
fun PayChannelListModel.copyPayChannelListModel(): PaymentMethodModel {
    return PaymentMethodModel(
        enum = enum,
        method_enum = method_enum,
        is_open = mutableStateOf(is_open),
        name = mutableStateOf(name),
        isEnum = isEnum)
}

fun PaymentMethodModel.copyPaymentMethodModel(): PaymentMethodModel {
    return PaymentMethodModel(
        enum = enum,
        method_enum = method_enum,
        is_open = mutableStateOf(is_open.value),
        name = mutableStateOf(name.value),
        isEnum = isEnum)
}

/**
 * If PayChannelFormatter reports enum as empty, "h2h" shows the e-wallet QR label and any other
 * method_enum shows the card label. An enum of "cash" shows the localized cash label; any other
 * enum shows the stored name.
 */
fun PaymentMethodModel.getName(): String {
    return if(PayChannelFormatter.isEmptyOrNull(enum)){
        if(method_enum == "h2h"){
            StringResolver.getStringResource(R.string.ghl_pay_e_wallet_qr)
        }else{
            StringResolver.getStringResource(R.string.ghl_pay_credit_debit_card)
        }
    }else{
        return if(enum == "cash"){
            StringResolver.getStringResource(R.string.print_cash)
        }else{
            name.value
        }
    }
}

/**
 * GHL and Ezetap share one format string with the provider name filled in. Any other non-cash enum
 * returns "".
 */
fun PaymentMethodModel.getPaymentMethodDescription(): String {
    return if(isCashPay()){
        StringResolver.getStringResource(R.string.payment_setting_cash_drawer)
    }else if(isGHLPay()){
        StringResUtils.getFormattedString(R.string.ghl_pay_integrate_ghl_payment,"GHL")
    }else if(isEzetapPay()){
        StringResUtils.getFormattedString(R.string.ghl_pay_integrate_ghl_payment,"Ezetap")
    }else{
        ""
    }
}

fun PaymentMethodModel.isCashPay():Boolean{
    return enum == "cash"
}

fun PaymentMethodModel.isGHLPay():Boolean{
    return enum == "ghl"
}

fun PaymentMethodModel.isEzetapPay():Boolean{
    return enum == "ezetap"
}

fun PaymentMethodModel.cannotChange():Boolean{
    return isGHLPay() || isCashPay() || isEzetapPay()
}
