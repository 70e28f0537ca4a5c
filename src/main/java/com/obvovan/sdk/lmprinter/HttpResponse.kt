/*
 * Bundles the outcome category, status code, body and headers of an HTTP exchange, with equality
 * that compares the body by content.
 */
package com.obvovan.sdk.lmprinter

import java.util.Objects

data class HttpResponse(
    val result: Result,
    val responseCode: Int,
    val responseBody: ByteArray?,
    val responseHeaders: Map<String, List<String>>,
) {
    enum class Result {
        Success,
        Timeout,
        NoResponse,
        UnknownHost,
        FailedSSL,
        OtherError,
    }
    /**
     * Generated data-class equality would compare ByteArray by reference. contentEquals compares
     * the bytes and treats two null bodies as equal.
     */
    override fun equals(other:Any?):Boolean{
        if (this===other) return true
        if(other !is HttpResponse) return false
        val otherResponse = other
        if(result!=otherResponse.result) return false
        if(responseCode!=otherResponse.responseCode) return false
        if(!responseBody.contentEquals(otherResponse.responseBody)) return false
        if(responseHeaders!=otherResponse.responseHeaders) return false
        return true
    }

    /**
     * Uses contentHashCode so responses that are equal under equals also hash alike.
     */
    override fun hashCode(): Int {
        return Objects.hash(result, responseCode, responseBody?.contentHashCode(), responseHeaders)
    }
}
