/*
 * Turns a PaymentModel's channel and sub-channel codes into what checkout shows and decides: a
 * display name, a short provider tag, a formatted balance, its dual-price kind and whether it
 * counts as a third-party pay. Every helper branches on the string codes declared here, mostly on
 * enum and sometimes also on method_enum. Most names come from string resources through
 * StringResolver, while a few are fixed literals. isThirdPartyPayment reads
 * refund_not_support_list, which PaymentSelectModel's helpers share as well.
 */
@file:JvmName("PaymentModelKt")

package com.fensaren.module_checkout.model

import com.fensaren.module_checkout.R
import app.common.util.MoneyFormatter
import app.common.util.StringResolver

/**
 * It can name constants declared below it because const vals are compile-time constants that get
 * inlined where they are used. Every entry, sub-channel codes such as "pax_si" included, is only
 * ever compared with a model's enum.
 */
val refund_not_support_list = listOf(
    ghl_enum,
    ezetap_enum,
    rm_enum,
    payments_hub_enum,
    payments_hub_pax_si_method_enum,
    pax_store_enum,
    ady_pax_enum,
    ady_pax_card_present_method_enum,
    spin_enum,
    spin_method,
    "finix",
    dime_enum,
    "stripe",
    "adyen",
    "sunbay"
)

const val ghl_enum = "ghl"
const val ghl_ecr_method_enum = "ecr"
const val ghl_h2h_method_enum = "h2h"
const val rm_enum = "rm"
const val ezetap_enum = "ezetap"
const val payments_hub_enum = "payments_hub"
const val payments_hub_pax_si_method_enum = "pax_si"
const val ady_pax_enum = "ady"
const val ady_pax_card_present_method_enum = "card_present"
const val pax_store_enum = "pax_store"
const val balance_enum = "balance"
const val cash_enum = "cash"
const val spin_enum = "ipos_pays"
const val spin_method = "spin"
const val dime_enum = "dime"
const val gift_card_enum = "gift_card"

/**
 * The ghl, ezetap and rm branches test their conditions in different orders, yet they give the
 * same result for the same method_enum because those conditions never overlap. For example, enum
 * "rm" with method_enum "ecr" gives the credit/debit card string. An unknown enum returns
 * paymentName unchanged.
 */
fun PaymentModel.getPaymentName(): String {
    return when (this.enum) {
        ghl_enum -> {
            if (this.method_enum == ghl_h2h_method_enum || this.method_enum == "quick_pay") {
                StringResolver.getStringResource(R.string.ghl_pay_e_wallet_qr)
            } else if (this.method_enum == "terminal_wallet") {
                "Duitnow"
            } else {
                StringResolver.getStringResource(R.string.ghl_pay_credit_debit_card)
            }
        }
        ezetap_enum -> {
            if (this.method_enum == "terminal_wallet") {
                "Duitnow"
            } else if (this.method_enum == ghl_h2h_method_enum || this.method_enum == "quick_pay") {
                StringResolver.getStringResource(R.string.ghl_pay_e_wallet_qr)
            } else {
                StringResolver.getStringResource(R.string.ghl_pay_credit_debit_card)
            }
        }
        rm_enum -> {
            if (this.method_enum == "terminal_wallet") {
                "Duitnow"
            } else if (this.method_enum == ghl_h2h_method_enum || this.method_enum == "quick_pay") {
                StringResolver.getStringResource(R.string.ghl_pay_e_wallet_qr)
            } else {
                StringResolver.getStringResource(R.string.ghl_pay_credit_debit_card)
            }
        }
        cash_enum -> {
            StringResolver.getStringResource(R.string.print_cash)
        }
        "2pos" -> {
            StringResolver.getStringResource(R.string.payment_channel_card)
        }
        balance_enum -> {
            StringResolver.getStringResource(R.string.reload_balance)
        }
        "dime" -> {
           if(method_enum =="credit"){
                "Dime Credit"
               }else{
               paymentName
           }
        }
        gift_card_enum->{
            // An empty name falls back to the generic gift card resource.
            if (paymentName.isNotEmpty()){
                paymentName
            }else{
                StringResolver.getStringResource(R.string.gift_card)
            }
        }
        else -> {
            paymentName
        }
    }
}

/**
 * Dime, Stripe, Adyen and Sunbay only get a tag when method_enum is "pos". For example, enum
 * "stripe" with method_enum "online" gives "". Any enum not listed here also gives an empty tag.
 */
fun PaymentModel.getPaymentTag(): String {
    return when (this.enum) {
        ady_pax_enum -> "ADY"
        ady_pax_card_present_method_enum -> "ADY"
        pax_store_enum -> "PAX"
        ezetap_enum -> "Ezetap"
        payments_hub_enum -> "PAX"
        payments_hub_pax_si_method_enum ->"PAX"
        spin_enum -> "Dejavoo"
        rm_enum -> "RM"
        ghl_enum -> "GHL"
        dime_enum -> {
            if (this.method_enum == "pos"){
                "Dime"
            }else{
                ""
            }
        }
        "stripe"->{
            if (this.method_enum == "pos"){
                "Stripe"
            }else{
                ""
            }
        }
        "finix" -> {
            "WyndMe"
        }
        "adyen" -> {
            if (this.method_enum == "pos"){
                "Adyen"
            }else{
                ""
            }
        }
        "sunbay" -> {
            if (this.method_enum == "pos"){
                "Sunbay"
            }else{
                ""
            }
        }
        else -> {
            ""
        }
    }
}

fun PaymentModel.getPaymentWallet(): String {
    // A zero or negative balance yields "". For example, wallet 0 gives "", while a positive value
    // is passed to MoneyFormatter.
    return if (this.wallet > 0L){
        MoneyFormatter.formatMoney(this.wallet)
    }else{
        ""
    }
}

/**
 * Both this check and isCashPrice are false for the default empty dualPriceType, so a model can be
 * neither.
 */
fun PaymentModel.isCardPrice(): Boolean {
    return this.dualPriceType == "card_price"
}

fun PaymentModel.isCashPrice(): Boolean {
    return this.dualPriceType == "cash_price"
}


/**
 * Both parts must hold. For example, enum "ghl" with method_enum "ecr" gives true, enum "ghl" with
 * an empty method_enum gives false, and "cash" gives false.
 */
fun PaymentModel.isThirdPartyPayment(): Boolean {
    return refund_not_support_list.contains(this.enum) && this.method_enum.isNotEmpty()
}
