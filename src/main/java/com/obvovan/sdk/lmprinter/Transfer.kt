package com.obvovan.sdk.lmprinter

/**
 * The private constructor allows no instances; this class only groups the error codes and result
 * types.
 */
class Transfer private constructor()
{

    /**
     * Error codes returned by Transfer functions
     */
    enum class ErrorCode(val id: Int)
    {
        /**
         * No error.
         */
        NoError(ErrorCodeBaseID + 0),

        /**
         * The printer does not support this function.
         */
        UnsupportedFunction(ErrorCodeBaseID + 1),

        /**
         * The current connection interface does not support this function.
         */
        UnsupportedFunctionByCurrentConnectionInterface(ErrorCodeBaseID + 2),

        /**
         * The file could not be found.
         */
        FileNotFound(ErrorCodeBaseID + 3),

        /**
         * The printer does not support this file.
         */
        UnsupportedFile(ErrorCodeBaseID + 4),

        /**
         * Tried to use this file with a printer that can't be used with the current transfer.
         */
        FileNotForSelectedPrinter(ErrorCodeBaseID + 5),

        /**
         * Printer is in a state that cannot be transferred to.
         */
        PrinterStatusError(ErrorCodeBaseID + 6),

        /**
         * The connection to the printer failed.
         */
        ConnectionFailed(ErrorCodeBaseID + 7),

        /**
         * The operation was aborted.
         */
        Aborted(ErrorCodeBaseID + 8),

        /**
         * The credentials required for this operation are missing.
         */
        MissingCredential(ErrorCodeBaseID + 9),

        /**
         * The credentials required for this operation are not valid.
         */
        InvalidCredential(ErrorCodeBaseID + 10),

        /**
         * The credentials required for this operation have expired.
         */
        ExpiredCredential(ErrorCodeBaseID + 11),

        /**
         * The credentials given do not match the credentials expected.
         * For example, a name/password pair might have been given but a certificate is expected.
         */
        MismatchedCredentialFormat(ErrorCodeBaseID + 12),

        /**
         * Unknown error.
         */
        UnknownError(ErrorCodeBaseID + 99),
        ;
    }

    /**
     * Summary error code returned by Transfer functions
     */
    enum class SummaryErrorCode(val id: Int)
    {
        /**
         * All were successful.
         */
        AllSuccess(SummaryErrorCodeBaseID + 0),

        /**
         * Partially successful. Some items were successful,
         * some were unsuccessful.
         */
        PartialSuccess(SummaryErrorCodeBaseID + 1),

        /**
         * All failed.
         */
        AllFailed(SummaryErrorCodeBaseID + 2),

        /**
         * Failed to initialize Transfer.
         */
        InitializationFailed(SummaryErrorCodeBaseID + 3),

        /**
         * Invalid argument.
         */
        InvalidArgument(SummaryErrorCodeBaseID + 4),

        /** Unknown error. */
        UnknownError(SummaryErrorCodeBaseID + 99);

        companion object
        {

            /**
             * Summarizes the results of [array]; an item fails when [isSuccessBlock] is false for it.
             */
            @JvmStatic
            fun <T> makeSummaryCode(
                array: Collection<T>,
                isSuccessBlock: (T) -> Boolean
            ): SummaryErrorCode
            {
                // Passing null makes an item count as failed exactly when isSuccessBlock is false
                // for it.
                return makeSummaryCode(array, isSuccessBlock, null)
            }

            /**
             * Summarizes the results of [array]; without [isFailBlock] an item fails
             * when [isSuccessBlock] is false for it.
             */
            @JvmStatic
            fun <T> makeSummaryCode(
                array: Collection<T>,
                isSuccessBlock: (T) -> Boolean,
                isFailBlock: ((T) -> Boolean)?
            ): SummaryErrorCode
            {
                var anySuccess = false
                var anyFailed = false

                // Without isFailBlock, isSuccessBlock runs twice per item. With isFailBlock, an
                // item can count as both success and failure, or as neither.
                array.forEach {
                    if(isSuccessBlock(it)) anySuccess = true
                    if(isFailBlock?.invoke(it) ?: !isSuccessBlock(it)) anyFailed = true
                }

                // An empty collection sets neither flag and yields AllFailed, as does one where no
                // item succeeded. For example, results of true, false, true give PartialSuccess,
                // and three true results give AllSuccess.
                return if(anySuccess)
                {
                    if(anyFailed) SummaryErrorCode.PartialSuccess else SummaryErrorCode.AllSuccess
                }
                else
                {
                    SummaryErrorCode.AllFailed
                }
            }
        }
    }

    data class Result<T>(
            val errorCode: SummaryErrorCode,
            val errorCodeDetails: Map<T, ErrorCode>,
            val allLogs: List<Log>
    )
    {
        /**
         * The default result is AllSuccess with an empty details map and no logs.
         */
        private constructor(): this(
            SummaryErrorCode.AllSuccess,
            HashMap<T, ErrorCode>(),
            ArrayList<Log>()
        )

        constructor(
            summaryErrorCode: SummaryErrorCode,
            paths: List<T>,
            errorCode: ErrorCode,
            allLogs: List<Log>,
        ) : this(
            summaryErrorCode,
            paths.associate {
                // Every path is mapped to the same errorCode, and duplicate paths collapse into a
                // single map key.
                Pair(it, errorCode)
            },
            allLogs,
        )
    }

    companion object
    {
        // Summary codes span 10000 to 10099 and detail codes span 10100 to 10199. Offsets must
        // stay below 100 to keep the two ranges from overlapping, and UnknownError at +99 is the
        // highest id in each range.
        const val SummaryErrorCodeBaseID = 10000;

        const val ErrorCodeBaseID = 10100;
    }
}
