package com.fensaren.data.shop.model

import com.google.gson.annotations.SerializedName

/**
 * The shop's payment configuration: the pay channels offered at checkout (cash, card terminals,
 * balance, gift card...), the QR code channels and the special discounts that can be applied.
 */
data class PaymentConfigurationModel(
    @SerializedName("pay_channel_list") val payChannelList: List<PayChannelListModel> = emptyList(),
    @SerializedName("qr_code_channel_list") val qrCodeChannelList: List<QRCodeChannelModel> = emptyList(),
    val special_discount_setting_list: List<SpecialDiscountSettingModel>? = null,
    /** Dual pricing: which price ("cash_price"/"card_price") each pay channel id charges. */
    val dual_price_setting: List<DualPriceChannelModel>? = null,
    /** The shop's currency as prices are shown (handed to the web pages as is). */
    val currency_setting: CurrencySettingModel? = null,
    // read by the ordering screens: service fee taxed, dish prices incl. tax, dual pricing on
    val service_fee: PaymentServiceFeeSettingModel? = null,
    val tax_setting: PaymentTaxSettingModel? = null,
    val dual_price: PaymentDualPriceSwitchModel? = null,
    /** Whether tips can be taken (the workbench shows the tips entry with the tips permission). */
    val tips: PaymentTipsSettingModel? = null,
)

data class PaymentTipsSettingModel(
    val enable: Boolean? = null,
)

data class CurrencySettingModel(
    val currency_code: String? = null,
    val currency_symbol: String? = null,
    val decimal_places: Int? = null,
)

data class DualPriceChannelModel(
    val pay_channel_id: String? = null,
    val price_type: String? = null,
)

/** The price type ("cash_price" or "card_price") of the pay channel [id]; "" without dual pricing. */
fun PaymentConfigurationModel.getDualPriceType(id: String?): String =
    dual_price_setting?.firstOrNull { it.pay_channel_id == id }?.price_type.orEmpty()

/** One pay channel (enum = provider, method_enum = how it is used, e.g. "pos"). */
data class PayChannelListModel(
    val id: String? = null,
    val name: String = "",
    val enum: String? = null,
    val method_enum: String? = null,
    val is_open: Boolean = false,
    @SerializedName("sub_charge") val surcharge: PayChannelSubChargeModel? = null,
    val isDebit: Boolean = false,
    val assignChannel: Boolean = false,
    val isDebitEnabled: Boolean = false,
    /** Whether the channel is one of the backend's built-in kinds (else one the shop named itself). */
    @SerializedName("is_enum") val isEnum: Boolean? = false,
) {
    /** The channel's surcharge (JSON "sub_charge"). */
    val sub_charge: PayChannelSubChargeModel? get() = surcharge
}

/** Surcharge of a pay channel (e.g. a credit card fee of `rate` percent). */
data class PayChannelSubChargeModel(
    val name: String? = null,
    val rate: String? = null,
)

/** Dejavoo (iPOSpays) terminal channel. */
fun PayChannelListModel.isDeJaVooPay(): Boolean = enum == "ipos_pays"

/** Dime credit (a credit line of a Dime member). */
fun PayChannelListModel.isDimeCredit(): Boolean = enum == "dime" && method_enum == "credit"

@JvmName("isDimeCreditOf")
fun isDimeCredit(model: PayChannelListModel): Boolean = model.isDimeCredit()

fun PayChannelListModel.isGiftCardPay(): Boolean = enum == "gift_card"

/** A QR code channel (customer scans the shop's code, or the shop scans the customer's). */
data class QRCodeChannelModel(
    val id: String? = null,
    val name: String? = null,
    val enum: String? = null,
    val method_enum: String? = null,
    val is_open: Boolean = false,
    val icon: String? = null,
)

/** A special discount the cashier can apply to chosen dishes. */
data class SpecialDiscountSettingModel(
    val id: String? = null,
    val name: String = "",
    /** "special_discount_amount" or "special_discount_percent". */
    val type: String = "",
    val value: String = "0",
)
