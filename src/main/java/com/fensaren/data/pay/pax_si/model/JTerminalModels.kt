/*
 * Data classes for the JSON messages exchanged with the LAN terminal. A request is a CommonRequest
 * whose details holds one of the request classes here, and a reply is a CommonResponse<T> whose T
 * is the matching result class. Request classes have no @SerializedName, so their Kotlin property
 * names are the JSON keys exactly as written, including the lowercase ecrTimeOutSec. Result
 * classes map the protocol's keys onto camel-case properties and make every field nullable or
 * defaulted, so a reply that omits a key still parses.
 */
package com.fensaren.data.pay.pax_si.model

import com.google.gson.annotations.SerializedName

/*
 * Messages of the JTerminal protocol the LAN terminal speaks (JSON posted to https://host:port/JTerminal).
 * Field names are the protocol's own.
 */

/** Every request: a running message id, the method name and its details. */
data class CommonRequest(
    val MessageID: String,
    val MessageType: String,
    val details: Any?,
)

/** Every response: the echoed message id/type and the method's result details. */
data class CommonResponse<T>(
    val MessageID: String? = null,
    val MessageType: String? = null,
    val details: T? = null,
)

/** Result codes of the terminal. */
enum class ResultCode(val code: Int) {
    /**
     * The result classes keep their codes as plain Int resultCode fields, so compare them with
     * code; for example, a resultCode of 0 matches ABSEMV_OK.
     */
    ABSEMV_OK(0),
    ABSEMV_ERROR(1),
    ABSEMV_CANCELED(2),
    ABSEMV_TIMEOUT(3),
}

enum class EMVTransType {
    @SerializedName("1") TRANS_REGULAR_SALE,
    @SerializedName("2") TRANS_REFUND,
}

/**
 * Serialized the same way as EMVTransType: REGULAR is sent as "1" and INSTALLMENTS as "2".
 */
enum class CreditTerms {
    @SerializedName("1") REGULAR,
    @SerializedName("2") INSTALLMENTS,
}

/**
 * Used only by PerformCNPTransactionDetails, which sends CNP_BY_PHONE as "1" and CNP_BY_INTERNET
 * as "2".
 */
enum class CNPTransactionType {
    @SerializedName("1") CNP_BY_PHONE,
    @SerializedName("2") CNP_BY_INTERNET,
}

/**
 * Details of a card-present transaction request. The terminal's reply arrives as
 * BaseTransactionResultDetails. TransAmount is an Int here, while TransDetailsResponse reads
 * amounts back as a Long.
 */
data class PerformTransactionDetails(
    val ecrTimeOutSec: Int,
    val ShowTransResult: Boolean,
    val TransPOSId: String,
    val POSTerminal: String,
    val TransCurrency: Int,
    val TransEMVTransType: EMVTransType,
    val TransAmount: Int,
    val TransBalance: Double,
    val TransNegativeAmount: Boolean,
    val TransCreditTerms: CreditTerms,
    val TransExternalId: String,
    val TransDisableReceipt: Boolean,
    val TransTimeoutSec: Int,
    val TransDisableQR: Boolean,
)

/**
 * Carries the same fields as PerformTransactionDetails except ecrTimeOutSec, ShowTransResult and
 * TransNegativeAmount, and adds the card-not-present type and the keyed-in card number, expiry and
 * CVV2.
 */
data class PerformCNPTransactionDetails(
    val TransCNPTransType: CNPTransactionType,
    val TransCardNumber: String,
    val TransExpDate: String,
    val TransCVV2: String,
    val TransPOSId: String,
    val POSTerminal: String,
    val TransAmount: Int,
    val TransCurrency: Int,
    val TransEMVTransType: EMVTransType,
    val TransBalance: Double,
    val TransCreditTerms: CreditTerms,
    val TransExternalId: String,
    val TransDisableReceipt: Boolean,
    val TransTimeoutSec: Int,
    val TransDisableQR: Boolean,
)

/** Result of a (card or card-not-present) transaction. */
data class BaseTransactionResultDetails(
    @SerializedName("ResultCode") val resultCode: Int? = null,
    @SerializedName("ResultMsg") val resultMsg: String? = null,
    @SerializedName("TransPOSId") val transPosId: String = "",
    @SerializedName("TransTPEID") val transTpeId: String? = null,
)

/**
 * Names the transaction to cancel by the POS's own TransPOSId together with the terminal. The
 * answer is a CancelTransactionDetailsResponse.
 */
data class CancelTransactionDetails(
    val TransPOSId: String,
    val POSTerminal: String,
)

data class CancelTransactionDetailsResponse(
    @SerializedName("ResultCode") val resultCode: Int? = null,
    @SerializedName("ResultMsg") val resultMsg: String? = null,
)

/**
 * Asks about several transactions in one request. The request key is POSTransId, but each returned
 * item names its transaction under TransPOSId.
 */
data class IsPOSTransCompleted(
    val POSTransId: List<String>,
)

data class POSTransCompletedItem(
    @SerializedName("TransPOSId") val transPosId: String = "",
    @SerializedName("IsCompleted") val isCompleted: Boolean = false,
)

/**
 * transactions stays null when the reply has no Transactions key, so callers must handle null as
 * well as an empty list.
 */
data class IsPOSTransCompletedResponse(
    @SerializedName("Transactions") val transactions: List<POSTransCompletedItem>? = null,
)

/**
 * Looks a transaction up by the terminal's id, which is the transTpeId a transaction result
 * returns.
 */
data class TransDetailsRequest(
    val TransTPEID: String,
)

/**
 * Looks a transaction up by the POS's own id instead, for when the terminal's id is not known.
 */
data class TransDetailsPosRequest(
    val TransPOSId: String,
)

/** Details of one transaction as the terminal keeps it. */
data class TransDetailsResponse(
    @SerializedName("ResultCode") val resultCode: Int? = null,
    @SerializedName("ResultMsg") val resultMsg: String? = null,
    @SerializedName("TransPOSId") val transPosId: String? = null,
    @SerializedName("TransTPEID") val transTpeId: String? = null,
    @SerializedName("TransAmount") val transAmount: Long? = null,
    @SerializedName("CardNumber") val cardNumber: String? = null,
    @SerializedName("CardBrand") val cardBrand: String? = null,
    @SerializedName("AuthCode") val authCode: String? = null,
    @SerializedName("TransDateTime") val transDateTime: String? = null,
)

/** The terminal's own parameters. */
data class TPEParamsDetails(
    @SerializedName("TerminalId") val terminalId: String? = null,
    @SerializedName("SerialNumber") val deviceSerialNumber: String? = null,
    @SerializedName("AppName") val appName: String? = null,
    @SerializedName("AppVersion") val appVersion: String? = null,
)

/**
 * Sends two switches, TestMode and HostSimulator, as JSON booleans under exactly those keys.
 */
data class SimulationDetails(
    val TestMode: Boolean,
    val HostSimulator: Boolean,
)
