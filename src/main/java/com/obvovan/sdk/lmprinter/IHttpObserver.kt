/*
 * Declares the contract for sending an HTTP request with a method, content type, credential kind
 * and overall timeout. It also holds the enums that contract uses and a response type that
 * compares its byte payload by content.
 */
package com.obvovan.sdk.lmprinter

import java.security.KeyManagementException
import java.security.NoSuchAlgorithmException
import java.util.Objects

interface IHttpObserver {
    @Throws(KeyManagementException::class, NoSuchAlgorithmException::class)
    fun httpRequest(
        uri: String,
        method: HTTP_Method,
        query: Map<String, String>,
        data:ByteArray?,
        dataType: HTTP_Data_ContentType,
        credentialType:CredentialType,
        entireTimeoutMillSec: Int
    ) : HttpResponse

    fun attachedCredentialType(): CredentialType

    fun suspendRawPort():Boolean
    fun releaseRawPort():Boolean

    enum class HTTP_Method{
        GET,
        POST,
        GET_OVER_POST,
        PUT_OVER_POST,
    }

    enum class CredentialType{
        None,
        EWS_Password
    }

    enum class HTTP_Data_ContentType{
        JSON_UTF_8,
        BINARY,
        XML_UTF_8,
        X_WWW_FORM_URL_ENCODED, //=x-www-form-urlencoded
        Other,
        None
    }

    /**
     * Every field is non-null, so an empty payload is an empty array, not null.
     */
    data class HttpResponse(
        val metaErrorCode: MetaErrorCode,
        val metaErrorMessage: String,
        val statusCode:Int,
        val data:ByteArray,
        val dataType: HTTP_Data_ContentType,
    ){
        /**
         * A data class compares a ByteArray by reference, so equals and hashCode are written out
         * to use contentEquals and contentHashCode; two responses holding the same bytes in
         * separate arrays are then equal.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is HttpResponse) return false
            if (metaErrorCode != other.metaErrorCode) return false
            if (metaErrorMessage != other.metaErrorMessage) return false
            if (statusCode != other.statusCode) return false
            if (!data.contentEquals(other.data)) return false
            return dataType == other.dataType
        }

        override fun hashCode(): Int {
            // Must stay consistent with equals: a field added to one has to be added to the other.
            return Objects.hash(metaErrorCode, metaErrorMessage, statusCode, data.contentHashCode(), dataType)
        }

        enum class MetaErrorCode{
            ResponseReceived,
            MissingCredential,
            InvalidCredential,
            ExpiredCredential,
            MismatchedCredentialFormat,
            ConnectionFailed,
            SequenceLogicError,
        }
    }

}
