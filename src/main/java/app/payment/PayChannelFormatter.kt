/*
 * Maps raw payment channel codes, sub-channel codes and payment forms to the names shown to the
 * cashier, and holds the channel lists that other code checks against. payChannelName and
 * payChannelLabel are the two main switches; for the card-terminal brands both join
 * subChannelName's text with channelSuffix's brand, so the suffix's form depends on whether a sub
 * channel was given. The format wrappers all lead to payChannelName with its defaults. Labels come
 * from string resources through StringUtils and so follow the app's language, while brand names
 * are fixed text.
 */
package app.payment

import com.blankj.utilcode.util.StringUtils
import com.fensaren.module_data.R
import extensions.orFalse

object PayChannelFormatter {

    /**
     * Read by isKnownPayChannel with exact, case-sensitive matching, which is why display names
     * such as "Dime(In-Store)" sit beside raw codes.
     */
    val payChannels = listOf("ghl", "ezetap", "rm","ecr","payments_hub", "pax_store","authorize_net","ady", "ipos_pays", "finix", "Dime", "Dime(In-Store)", "dime", "pos", "Dime Credit", "dime", "credit", "stripe", "adyen", "sunbay")
    /**
     * Holds the raw "dime" code together with the names payChannelName gives it, so a stored code
     * and an already formatted name both match.
     */
    val dimeChannels = listOf("Dime", "Dime(In-Store)", "dime", "pos", "Dime Credit", "dime", "credit")
    /**
     * Returned as is by supportedPlatforms; hubPaxAdyChannels is this set without "rm" and "ghl".
     */
    val hubChannels = setOf("payments_hub", "pax_store", "rm", "ghl", "ady")
    val adyChannels = setOf("ady")

    val hubPaxAdyChannels = setOf("payments_hub", "pax_store", "ady")

    /** Platforms whose terminals are listed with their device names. */
    fun supportedPlatforms(): Set<String> = hubChannels

    /** The pay channel as shown to the cashier (same as [payChannelName]). */
    /** Same as [formatPayChannel]. */
    fun formatChannel(payChannel: String, paySubChannel: String? = "", paymentForm: String? = ""): String =
        formatPayChannel(payChannel, paySubChannel, paymentForm)

    /** Same as [formatPayChannel]. */
    fun format(payChannel: String, paySubChannel: String? = "", paymentForm: String? = ""): String =
        formatPayChannel(payChannel, paySubChannel, paymentForm)

    /**
     * Leaves isPayChannelName at its default of true, so card-terminal brands keep their suffix.
     */
    fun formatPayChannel(payChannel: String, paySubChannel: String? = "", paymentForm: String? = ""): String =
        payChannelName(payChannel, paySubChannel, paymentForm)

    /** Whether the pay channel [enum] takes cards on a terminal (the channels of refund_not_support_list). */
    fun isCardChannel(enum: String?): Boolean =
        enum != null && com.fensaren.module_checkout.model.refund_not_support_list.contains(enum)

    /** The payable label for the user's [country] (see [payableLabel]). */
    fun formatCountry(country: String?): String = payableLabel(country)

    /**
     * Only the exact codes "US" and "us" get the payable-total label; null, other letter cases
     * such as "Us", and every other country get the plain payable label.
     */
    fun payableLabel(country: String?): String {
        return if (country == "US" || country == "us") {
            StringUtils.getString(R.string.common_payable_total)
        } else {
            StringUtils.getString(R.string.common_payable)
        }
    }

    /**
     * With a non-empty sub channel the brand becomes a bracketed tail with a leading space that
     * follows the sub-channel name; without one it is the bare brand, which then stands alone.
     * Codes outside these six brands give an empty string.
     */
    fun channelSuffix(payChannel: String, paySubChannel: String?): String {
        return when (payChannel) {
            "ezetap" -> if (paySubChannel?.isNotEmpty().orFalse()) " (Ezetap)" else "Ezetap"
            "stripe" -> if (paySubChannel?.isNotEmpty().orFalse()) " (Stripe)" else "Stripe"
            "sunbay" -> if (paySubChannel?.isNotEmpty().orFalse()) " (Sunbay)" else "Sunbay"
            "rm" -> if (paySubChannel?.isNotEmpty().orFalse()) " (RM)" else "RM"
            "ghl" -> if (paySubChannel?.isNotEmpty().orFalse()) " (GHL)" else "GHL"
            "adyen" -> if (paySubChannel?.isNotEmpty().orFalse()) " (Adyen)" else "Adyen"
            else -> ""
        }
    }

    /**
     * Null gives "". "quick_pay" and "h2h" give the e-wallet QR label whatever the form; "pos" is
     * the card label only for stripe, sunbay and adyen, else the raw code; "ecr" gives the QR
     * label for form "Scan", else the card label plus the form in brackets when one is set, e.g. "
     * (Tap)". Unknown codes pass through.
     */
    private fun subChannelName(payChannel: String, paySubChannel: String?, paymentForm: String?): String {
        return paySubChannel?.let {
            when (it) {
                "quick_pay" -> if ("QR Scan" == paymentForm) StringUtils.getString(R.string.e_wallet_qr) else StringUtils.getString(R.string.e_wallet_qr)
                "terminal_card" -> StringUtils.getString(R.string.credit_debit_card)
                "terminal_wallet" -> "Duitnow"
                "online_payment", "online" -> StringUtils.getString(R.string.e_wallet_online)
                "pos" -> when (payChannel) {
                    "stripe", "sunbay", "adyen" -> StringUtils.getString(R.string.credit_debit_card)
                    else -> paySubChannel
                }
                "ecr" -> if ("Scan" == paymentForm) StringUtils.getString(R.string.e_wallet_qr) else StringBuilder()
                    .append(StringUtils.getString(R.string.credit_debit_card))
                    .append(if (paymentForm?.isNotEmpty().orFalse()) " ($paymentForm)" else "")
                    .toString()
                "h2h" -> if ("QR Scan" == paymentForm) StringUtils.getString(R.string.e_wallet_qr) else StringUtils.getString(R.string.e_wallet_qr)
                else -> if (paySubChannel?.isNotEmpty().orFalse()) paySubChannel else ""
            }
        } ?: ""
    }


    /**
     * Matches the exact code; for the card-terminal brands "stripe" with sub "pos" gives the card
     * label plus " (Stripe)", only the card label when isPayChannelName is false, and "Stripe"
     * with sub "". Unlisted codes come back unchanged.
     */
    fun payChannelName(
        payChannel: String,
        paySubChannel: String? = "",
        paymentForm: String? = "",
        isPayChannelName: Boolean = true
    ): String {
        return when (payChannel) {
            "online_payment" -> StringUtils.getString(R.string.online_payment)
            "authorize_net" -> "Authorize.net"
            "points" -> StringUtils.getString(R.string.point_points_payment)
            "card_connect" -> "Card Connect"
            "balance" -> StringUtils.getString(R.string.reload_balance)
            "ipos_pays" -> "Dejavoo"
            "ady" -> "ADY"
            "cod" -> StringUtils.getString(R.string.cash_on_delivery)
            "2pos" -> StringUtils.getString(R.string.payment_channel_card)
            "cash" -> StringUtils.getString(R.string.print_cash)
            "dime" -> when (paySubChannel) {
                "pos" -> "Dime(In-Store)"
                "credit" -> "Dime Credit"
                else -> "Dime"
            }
            "finix" -> "WyndMe"
            "gift_card" -> StringUtils.getString(R.string.gift_card)
            "cash_on_delivery" -> StringUtils.getString(R.string.cash_on_delivery)
            "pay_in_store" -> StringUtils.getString(R.string.order_payment_method_cashier)
            "payments_hub", "pax_store" -> if ("pax_store" == paySubChannel) StringUtils.getString(R.string.payment_method_pax_store) else "PAX"
            "ezetap", "stripe","sunbay",  "rm", "ghl", "adyen" -> {
                StringBuilder()
                    .append(subChannelName(payChannel, paySubChannel, paymentForm))
                    .append(if (isPayChannelName) channelSuffix(payChannel, paySubChannel) else "")
                    .toString()
            }
            else -> payChannel
        }
    }

    fun payChannelLabel(
        payChannel: String,
        paySubChannel: String? = "",
        paymentForm: String? = "",
        isPayChannelName: Boolean = true,
        edcType: String? = ""
    ): String {
        // Spaces are removed only for matching; the brand branch and the fallback still use the
        // original payChannel, so an unknown "my pay" is returned with its space.
        val channel = payChannel.replace(" ", "")

        return when (channel) {
            "balance" -> StringUtils.getString(R.string.reload_balance)
            "cash" -> StringUtils.getString(R.string.print_cash)
            "cash_on_delivery", "cod" -> StringUtils.getString(R.string.cash_on_delivery)
            "online_payment" -> StringUtils.getString(R.string.online_payment)
            "pay_in_store" -> StringUtils.getString(R.string.order_payment_method_cashier)
            "points" -> StringUtils.getString(R.string.point_points_payment)
            "gift_card" -> StringUtils.getString(R.string.gift_card)

            "ezetap", "stripe", "rm", "ghl", "adyen", "sunbay" -> {
                StringBuilder()
                    .append(subChannelName(payChannel, paySubChannel, paymentForm))
                    .append(if (isPayChannelName) channelSuffix(payChannel, paySubChannel) else "")
                    .toString()
            }

            "payments_hub", "pax_store" -> {
                if ("pax_store" == paySubChannel) {
                    StringUtils.getString(R.string.payment_method_pax_store)
                } else {
                    "PAX"
                }
            }

            "authorize_net" -> "Authorize.net"
            "card_connect" -> "Card Connect"
            "ady" -> "ADY"
            "ipos_pays", "deeplink", "${StringUtils.getString(R.string.credit_debit_card)}(deeplink)".replace(" ", "") -> {
                // "debit" gives the debit card label, while "credit", null and any other edcType
                // give the credit card label, then " (Dejavoo)" is appended. The third case label
                // is the card resource text plus "(deeplink)" with spaces removed, built on each
                // call, so it follows the current language.
                when {
                    edcType == "credit" -> StringUtils.getString(R.string.credit_card)
                    edcType == "debit" -> StringUtils.getString(R.string.debit_card)
                    else -> StringUtils.getString(R.string.credit_card)
                } + " (Dejavoo)"
            }
            "finix" -> "WyndMe"
            "dime" -> when (paySubChannel) {
                "pos" -> "Dime(In-Store)"
                "credit" -> "Dime Credit"
                else -> "Dime"
            }
            "2pos" -> StringUtils.getString(R.string.payment_channel_card)
            else -> payChannel
        }
    }

    /**
     * Null and any unlisted code give "", unlike payChannelName, which echoes unknown codes. For
     * "dime" only sub "pos" gives "Dime"; every other sub, including the default "", gives "Dime
     * Credit".
     */
    fun shortPayChannelName(payChannel: String?, paySubChannel: String? = ""): String {
        return payChannel?.let {
            when (it) {
                "ezetap" -> "Ezetap"
                "stripe" -> "Stripe"
                "rm" -> "RM"
                "ghl" -> "GHL"
                "ady" -> "ADY"
                "adyen" -> "Adyen"
                "authorize_net" -> "Authorize.net"
                "payments_hub", "pax_store" -> "PAX"
                "dime" -> if ("pos" == paySubChannel) "Dime" else "Dime Credit"
                "finix" -> "WyndMe"
                "ipos_pays" -> "Dejavoo"
                "sunbay" -> "Sunbay"
                "cash" -> StringUtils.getString(R.string.print_cash)
                else -> ""
            }
        } ?: ""
    }
    /**
     * Null is never known; any other value must appear exactly in payChannels.
     */
    fun isKnownPayChannel(payChannel: String?): Boolean {return payChannel != null && payChannels.contains(payChannel)}

}
