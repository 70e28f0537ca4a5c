package com.obvovan.ptouch.sdk

import com.obvovan.sdk.lmprinter.Log

/**
 * Class for template deletion.
 */
class RemoveTemplate private constructor() {

    companion object {
        /**
         * Summary codes are offsets from 21000, so UnknownError is 21099. Per-template codes start
         * at 21100, so KeyNotFound is 21102.
         */
        const val SummaryErrorCodeBaseID = 21000
        const val ErrorCodeBaseID = 21100
    }

    enum class SummaryErrorCode(val id: Int) {
        /**
         * All template deletions succeeded.
         */
        AllSuccess(SummaryErrorCodeBaseID),
        /**
         * Some of the templates have been successfully deleted.
         */
        PartialSuccess(SummaryErrorCodeBaseID + 1),
        /**
         * All template deletions failed.
         */
        AllFailed(SummaryErrorCodeBaseID + 2),
        /**
         * Failed to initialize.
         */
        InitializationFailed(SummaryErrorCodeBaseID + 3),
        /**
         * Invalid value.
         */
        InvalidArgument(SummaryErrorCodeBaseID + 4),
        /**
         * Unable to identify the error.
         */
        UnknownError(SummaryErrorCodeBaseID + 99);

        companion object {
            @JvmStatic
            fun <T> makeSummaryCode(array: Collection<T>, isSuccessBlock: (T) -> Boolean): SummaryErrorCode {
                return makeSummaryCode(array, isSuccessBlock, null)
            }

            @JvmStatic
            fun <T> makeSummaryCode(array: Collection<T>, isSuccessBlock: (T) -> Boolean, isFailureBlock: ((T) -> Boolean)?): SummaryErrorCode {
                var isSuccessIncluded = false
                var isFailureIncluded = false
                // An empty collection sets neither flag and yields AllFailed.
                for (e in array) {
                    if (isSuccessBlock(e)) isSuccessIncluded = true
                    // With a failure predicate, one element can count as both success and failure,
                    // or as neither. An element that is neither does not affect the result.
                    if (isFailureBlock?.invoke(e) ?: !isSuccessBlock(e)) isFailureIncluded = true
                }
                // Only AllSuccess, PartialSuccess or AllFailed can come from here. Success with
                // any failure gives PartialSuccess.
                return when {
                    isSuccessIncluded -> {
                        when {
                            isFailureIncluded -> PartialSuccess
                            else -> AllSuccess
                        }
                    }
                    else -> AllFailed
                }
            }
        }
    }

    data class Result (
        val errorCodeDetails: Map<Int, ErrorCode>,
        val errorCode: SummaryErrorCode,
        val allLogs: List<Log>
    ) {
        /**
         * Defaults to no details, AllSuccess and no logs.
         */
        private constructor() : this(mutableMapOf(), SummaryErrorCode.AllSuccess, listOf())
    }

    enum class ErrorCode (val id: Int) {
        /**
         * NoError is the base id itself, 21100.
         */
        NoError(ErrorCodeBaseID),
        /**
         * Unsupported operation.
         */
        Unsupported(ErrorCodeBaseID + 1),
        /**
         * Failed because the key was not found.
         */
        KeyNotFound(ErrorCodeBaseID + 2),
        /**
         * Connection failed.
         */
        ConnectionFailed(ErrorCodeBaseID + 3),
        /**
         * There is no response from the device.
         */
        UnresponsiveState(ErrorCodeBaseID + 4),
        /**
         * Aborted.
         */
        Aborted(ErrorCodeBaseID + 5),
        /**
         * [Only Wi-Fi / Network connection] Communication failed because a required parameter is missing. Check the specified parameter.
         */
        MissingCredential(ErrorCodeBaseID + 6),
        /**
         * [Only Network connection] Communication failed because the specified environment does not exist or the parameter is invalid. Check the connection status and the parameter.
         */
        InvalidCredential(ErrorCodeBaseID + 7),
        /**
         * [Only Network connection] Communication failed because of an expired time-limited parameter (certification information for device authentication). Set a new parameter.
         */
        ExpiredCredential(ErrorCodeBaseID + 8),
        /**
         * [Only Wi-Fi / Network connection] You have accessed the product with the wrong SDK type. Check the combination of the connection interface and the linked SDK. When running an older model with the new SDK is not compatible.
         */
        MismatchedCredentialFormat(ErrorCodeBaseID + 9),
        /**
         * Unable to identify the error.
         */
        UnknownError(ErrorCodeBaseID + 99)
    }
}
