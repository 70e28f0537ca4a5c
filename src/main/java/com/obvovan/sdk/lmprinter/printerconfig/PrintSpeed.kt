/*
 * Pairs a print speed rate with a raw model id. Its two static entry points ask
 * PrintSpeedFactory.create for a result, either from a Policy or from a fixed Rate.
 */
package com.obvovan.sdk.lmprinter.printerconfig

import com.obvovan.ptouch.sdk.Logging
import com.obvovan.sdk.lmprinter.Log
import com.obvovan.sdk.lmprinter.PrinterModel
import java.util.ArrayList
import org.json.JSONException

/**
 * rawModelID is private, yet it is still part of the generated equals and hashCode, so the same
 * rate for different models compares unequal.
 */
data class PrintSpeed(val rate: Rate, private val rawModelID: Int) {
    enum class Rate(val id: Int) {
        Rate1ips(1), Rate2ips(2), Rate3ips(3), Rate4ips(4),
        Rate5ips(5), Rate6ips(6), Rate7ips(7), Rate8ips(8),
    }
    enum class Policy(val id: Int){
        AsFastAsPossible(0), MiddleSpeed(1), AsSlowAsPossible(2),
    }
    data class CreateResult(val speed: PrintSpeed?, val errorCode: ErrorCode, val allLogs: ArrayList<Log>) {
        enum class ErrorCode(val id: Int) {
            /**
             * Ids count up from ErrorCodeBaseID, so InvalidValue is 20702.
             */
            Success(ErrorCodeBaseID), Unsupported(ErrorCodeBaseID + 1),
            InvalidValue(ErrorCodeBaseID + 2),
        }
        companion object {
            const val ErrorCodeBaseID = 20700
        }
        private constructor() : this(null, ErrorCode.Success, arrayListOf())
    }

    companion object {
        @JvmStatic
        @Throws(JSONException::class)
        fun createWithPolicy(
            model: PrinterModel,
            policy: Policy
        ): PrintSpeed.CreateResult = PrintSpeedFactory.create(model, policy, null, Logging.getCurrentMethodName())

        /**
         * Each entry point fills exactly one of policy and rate and passes null for the other.
         */
        @JvmStatic
        @Throws(JSONException::class)
        fun createWithRate(
            model: PrinterModel,
            rate: Rate
        ): PrintSpeed.CreateResult = PrintSpeedFactory.create(model, null, rate, Logging.getCurrentMethodName())
    }

    private constructor() : this(Rate.Rate1ips, 0)
}
