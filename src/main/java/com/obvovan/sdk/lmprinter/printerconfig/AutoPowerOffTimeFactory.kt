/*
 * Builds AutoPowerOffTime results by packing the request into JSON, passing it to a native call
 * through JNIWrapper and decoding the JSON reply into a CreateResult. Before the native call it
 * installs global logging whose callback appends each log to a list owned by that call. The
 * returned result carries that list. The logging setup must come first so that logs raised during
 * the native call reach the list.
 */
package com.obvovan.sdk.lmprinter.printerconfig

import com.obvovan.ptouch.sdk.JNIUtil
import com.obvovan.ptouch.sdk.JNIWrapper
import com.obvovan.ptouch.sdk.Logging
import com.obvovan.sdk.lmprinter.Log
import com.obvovan.sdk.lmprinter.PrinterModel
import com.obvovan.sdk.lmprinter.convertPrinterModel
import org.json.JSONException

internal class AutoPowerOffTimeFactory {
    companion object {
        private fun setNewGlobalLogging(methodName: String, allLogs: MutableList<Log>) {
            // The level function returns each level unchanged.
            Logging.setNewGlobalLogging(methodName) { level: Int -> level }
            Logging.addCallback { log -> allLogs.add(log) }
        }

        @JvmStatic
        @Throws(JSONException::class)
        fun create(
            model: PrinterModel,
            minutes: AutoPowerOffTime.Minutes?,
            minutesOnPower: AutoPowerOffTime.Minutes?,
            minutesOnBattery: AutoPowerOffTime.Minutes?,
            methodName: String,
        ): AutoPowerOffTime.CreateResult {
            // Collect the logs produced during this call
            val allLogs = arrayListOf<Log>()
            setNewGlobalLogging(methodName, allLogs)
            // Arguments the entry point did not supply appear here as null values.
            // createWithMinutes fills only minutes, and createWithMinutesLegacy fills only the
            // other two.
            val input =
                mapOf(
                    "model" to JNIWrapper.getIDFromPrinterInfoModel(model.convertPrinterModel()),
                    "minutes" to minutes?.minutes,
                    "minutesOnPower" to minutesOnPower?.minutes,
                    "minutesOnBattery" to minutesOnBattery?.minutes,
                )
            val inputJSONString = JNIUtil.JSONSerialize(input, null)
            val outputJSONString =
                JNIWrapper.createAutoPowerOffTimeJNI(inputJSONString)

            val output =
                JNIUtil.JSONObjectDeserialize(
                    AutoPowerOffTime.CreateResult::class.java,
                    null,
                    outputJSONString,
                    mapOf("allLogs" to ""),
                )

            // Replace the native logs with the collected ones
            return AutoPowerOffTime.CreateResult(output.time, output.errorCode, allLogs)
        }
    }
}
