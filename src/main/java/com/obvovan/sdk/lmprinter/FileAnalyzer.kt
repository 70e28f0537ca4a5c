/*
 * Reads a PD3 file through a native call and turns the JSON it returns into a typed Result, while
 * gathering log entries raised during the call. analyzePD3 first installs a new global logging
 * context and a callback that fills a local list. It then deserializes the native reply and
 * finally rebuilds the Error so its logs and description come from that list rather than from the
 * JSON.
 */
package com.obvovan.sdk.lmprinter

import com.obvovan.ptouch.sdk.JNIUtil
import com.obvovan.ptouch.sdk.JNIWrapper
import com.obvovan.ptouch.sdk.Logging
import com.obvovan.ptouch.sdk.PtouchDeviceDependedDataHeader
import org.json.JSONException

class FileAnalyzer {
    data class Result<T>(
        val report:T?,
        val error: Error,
    ) {
        // No-arg constructor for reflective deserialization
        private constructor() : this(null, Error(Error.Code.NoError, ArrayList(), ""))
    }

    data class Error(
        val code: Code,
        val allLogs: List<Log>,
        val description: String,
    ){
        // No-arg constructor for reflective deserialization
        private constructor() : this(Code.NoError, ArrayList(), "")

        companion object {
            const val ErrorCodeBaseID = 40000
        }
        /**
         * Ids are offsets from 40000, so FileFormatIncorrectly is 40002 and UnknownError is 40099.
         */
        enum class Code(val id: Int) {
            NoError(ErrorCodeBaseID + 0),
            FileNotFound(ErrorCodeBaseID + 1),
            FileFormatIncorrectly(ErrorCodeBaseID + 2),
            UnknownError(ErrorCodeBaseID + 99),
        }
    }

    companion object {
        @Suppress("unused")
        @JvmStatic
        @Throws(JSONException::class)
        fun analyzePD3(filePath:String) : Result<PtouchDeviceDependedDataHeader> {
            val allLogs = ArrayList<com.obvovan.sdk.lmprinter.Log>()
            Logging.setNewGlobalLogging(Logging.getCurrentMethodName()) { it }
            Logging.addCallback {
                allLogs.add(it)
            }
            // The class array supplies the generic report type, and the name map is passed to the
            // deserializer alongside the JSON.
            val temp:Result<*> = JNIUtil.JSONObjectDeserialize(
                Result::class.java,
                arrayOf(PtouchDeviceDependedDataHeader::class.java),
                JNIWrapper.FileAnalyzerAnalyzePD3JNI(filePath),
                hashMapOf(
                    "allLogs" to "",
                    "description" to "",
                    "modifiedDate" to "modifiedDateByEpochMill",
                ),
            )

            // Only the error code is kept from the JSON. The description is the first collected
            // log's errorDescription, or empty when no log arrived.
            val v:Result<PtouchDeviceDependedDataHeader>
                = Result(temp.report as PtouchDeviceDependedDataHeader?,
                Error(temp.error.code, allLogs,
                    allLogs.firstOrNull()?.errorDescription ?: ""
                ))

            return v
        }
    }
}
