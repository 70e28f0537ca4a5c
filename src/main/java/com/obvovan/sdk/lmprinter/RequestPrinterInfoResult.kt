/*
 * Pairs requested printer info of any type with its error value.
 */
package com.obvovan.sdk.lmprinter

data class RequestPrinterInfoResult<T>
    (
        val printerInfo: T,
        val error: RequestPrinterInfoError,
    )
