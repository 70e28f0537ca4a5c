package com.fensaren.data.table.model

import app.common.util.StringResUtils
import com.fensaren.data.crm.model.GiftCardDetailModel
import com.fensaren.module_data.R
import java.io.Serializable

/*
 * Gift cards as they travel between the order / checkout screens and GiftCardActivity
 * (GiftCardResultContract), and as a gift-card line of an order (a card sold or reloaded is
 * ordered like a dish). Amounts in minor units.
 */

/**
 * What GiftCardActivity is opened for. [giftCardPageType]: GiftCardTypeSale, GiftCardTypeReload,
 * GiftCardTypeCheckBalance, GiftCardTypeCheckout, GiftCardTypeSendCardNumber,
 * GiftCardTypeModifyReload.
 */
class GiftCardRequestModel(
    var giftCardPageType: String,
    /** The cards the page works on (send card number / modify a reload already in the cart). */
    var modifyModel: List<GiftCardInfoModel>? = null,
    var orderId: String? = null,
    /** Card numbers already in the cart; such a card can't be added twice. */
    var shopCartCardNumbers: List<String> = emptyList(),
    /** Checkout: a card that covers only part of the amount may be combined with another payment. */
    var isAllowMixPayment: Boolean = false,
    /** Checkout: the amount to pay. */
    var checkoutAmount: Long? = null,
    var crmUserId: String? = null,
) : Serializable {

    val giftCardInfoModels: List<GiftCardInfoModel>? get() = modifyModel

    constructor(type: String, giftCardModels: List<GiftCardInfoModel>?, orderId: String?) :
        this(giftCardPageType = type, modifyModel = giftCardModels, orderId = orderId)

    constructor(uiType: String, showGiftCardOnly: Boolean, amount: Long) :
        this(giftCardPageType = uiType, isAllowMixPayment = showGiftCardOnly, checkoutAmount = amount)

    constructor(GiftCardType: String, crm_user_id: String?, gift_card_list: List<GiftCardInfoModel>?) :
        this(giftCardPageType = GiftCardType, modifyModel = gift_card_list, crmUserId = crm_user_id)

    constructor(type: String, dishIds: List<String>) :
        this(giftCardPageType = type, shopCartCardNumbers = dishIds)
}

/** One gift card to sell, reload or pay with. */
data class GiftCardInfoModel(
    var card_number: String = "",
    /** "physical" / "digital" */
    var card_type: String? = null,
    /** "sales", "reload" or "checkout" */
    var operate_type: String? = null,
    var sale_price: Long? = null,
    var reload_price: Long? = null,
    /** Checkout: the card covers only part of the amount (mix payment). */
    var is_sales_allowed: Boolean? = null,
    /** Checkout: the balance covers the whole amount, check out at once. */
    var is_balance_exists: Boolean? = null,
    var detail: GiftCardDetailModel? = null,
) : Serializable {
    val isMixPayment: Boolean? get() = is_sales_allowed
    val atOnceCheckout: Boolean? get() = is_balance_exists
}

/** What GiftCardActivity returns: the page type it was opened for and the card chosen. */
data class GiftCardResultModel(
    val giftCardPageType: String? = null,
    val giftCardInfoModel: GiftCardInfoModel? = null,
) : Serializable

/** The amount of the line: the sale price when the card is sold, the reload price otherwise. */
fun GiftCardInfoModel.getSalePrice(): Long =
    if (operate_type == "reload") reload_price ?: 0L else sale_price ?: reload_price ?: 0L

@JvmName("getSalePriceOf")
fun getSalePrice(model: GiftCardInfoModel): Long = model.getSalePrice()

fun GiftCardInfoModel.getCardTypeName(): String = StringResUtils.getStringResource(
    if (card_type == "digital") R.string.gift_card_e_gift_card else R.string.gift_card_physical_gift_card
)

/** The line's name: "gift card" for a card sold, "gift card reload" for a reload. */
fun GiftCardInfoModel.getName(): String = StringResUtils.getStringResource(
    if (operate_type == "reload") R.string.gift_card_gift_card_reload else R.string.gift_card
)

/** The line's detail: card type and number, e.g. "Physical gift card 0012345678". */
fun GiftCardInfoModel.getInfo(): String = "${getCardTypeName()} $card_number"
