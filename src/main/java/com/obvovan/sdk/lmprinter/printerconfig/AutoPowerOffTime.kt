/*
 * Holds an auto power-off setting as two minute counts, one on external power and one on battery.
 * Its two static entry points build it for a printer model through AutoPowerOffTimeFactory.create.
 * Each returns a CreateResult that carries a possibly null time, an error code and the logs
 * collected during the call.
 */
package com.obvovan.sdk.lmprinter.printerconfig

import com.obvovan.ptouch.sdk.Logging
import com.obvovan.sdk.lmprinter.Log
import com.obvovan.sdk.lmprinter.PrinterModel
import java.util.ArrayList
import org.json.JSONException

data class AutoPowerOffTime(val minutesOnPower: Int, val minutesOnBattery: Int) {
    data class Minutes(val minutes: Int) {
        companion object {
            @JvmStatic
            val NeverPowerOff = Minutes(0)
            @JvmStatic
            val KeepCurrent = Minutes(-1)
            @JvmStatic
            val Invalid = Minutes(-99)
        }
    }

    data class CreateResult(val time: AutoPowerOffTime?, val errorCode: ErrorCode, val allLogs: ArrayList<Log>) {
        enum class ErrorCode(val id: Int) {
            /**
             * Codes count up from ErrorCodeBaseID, so InvalidValue has id 20604.
             */
            Success(ErrorCodeBaseID), Unsupported(ErrorCodeBaseID + 1),
            UnsupportedFunctionInsteadUseCreateWithMinutes(ErrorCodeBaseID + 2),
            UnsupportedFunctionInsteadUseCreateWithMinutesLegacy(ErrorCodeBaseID + 3),
            InvalidValue(ErrorCodeBaseID + 4); }

        companion object {
            const val ErrorCodeBaseID = 20600
        }

        private constructor() : this(null, ErrorCode.Success, arrayListOf())
    }

    companion object {
        @JvmStatic
        @Throws(JSONException::class)
        fun createWithMinutes(
            model: PrinterModel,
            minutes: Minutes,
        ): CreateResult = AutoPowerOffTimeFactory.create(model, minutes, null, null, Logging.getCurrentMethodName())

        @JvmStatic
        @Throws(JSONException::class)
        fun createWithMinutesLegacy(
            model: PrinterModel,
            minutesOnPower: Minutes,
            minutesOnBattery: Minutes,
        ): CreateResult = AutoPowerOffTimeFactory.create(model, null, minutesOnPower, minutesOnBattery, Logging.getCurrentMethodName())
    }

    private constructor() : this(0, 0)
}
