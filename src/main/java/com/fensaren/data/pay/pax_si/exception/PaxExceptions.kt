package com.fensaren.data.pay.pax_si.exception

/**
 * A PAX terminal call failed. code/msg come from the terminal (or the SDK); errorRes is a string
 * resource to show instead when set, t the underlying cause.
 */
open class PaxException(
    val code: String? = null,
    val msg: String? = null,
    val errorRes: Int? = null,
    val t: Throwable? = null,
) : Exception(msg, t)

/** No PAX terminal is configured (or none matches the serial number asked for). */
class PaxNoTerminalException(code: String? = null, msg: String? = null) : PaxException(code, msg)

/** The terminal has no transaction with the ECR reference number asked for. */
class PaxReportEcrNotFoundException(code: String? = null, message: String? = null) : PaxException(code, message)

/** The terminal could not be found when asking for its report. */
class PaxReportNoTerminalException(code: String? = null, msg: String? = null) : PaxException(code, msg)

/** The terminal's batch close (settlement) failed. */
class PaxBatchCloseException(code: String? = null, msg: String? = null) : PaxException(code, msg)

/** The terminal SDK could not give a terminal instance. */
class PaxGetTerminalInstanceException(code: String? = null, msg: String? = null) : PaxException(code, msg)

/** The card holder declined a partial approval for insufficient funds. */
class PaxInsufficientFundUserDeclineException(code: String? = null, msg: String? = null) : PaxException(code, msg)

/** A JTerminal (LAN terminal, AdyPaxSiPayManager) call failed with the terminal's code and message. */
open class AdyPaxException(
    val code: String? = null,
    message: String? = null,
) : Exception(message) {
    val msg: String? get() = message
}

class AdyPaxNetworkRequestException(code: String? = null, message: String? = null) : AdyPaxException(code, message)

class AdyPaxParsingException(code: String? = null, message: String? = null) : AdyPaxException(code, message)

class AdyPaxRequestRuntimeException(code: String? = null, message: String? = null) : AdyPaxException(code, message)

class AdyPaxTimeOutException(code: String? = null, message: String? = null) : AdyPaxException(code, message)

class AdyPaxTransactionRuntimeException(code: String? = null, message: String? = null) : AdyPaxException(code, message)
