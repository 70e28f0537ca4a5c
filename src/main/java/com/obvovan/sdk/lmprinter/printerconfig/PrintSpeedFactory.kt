/*
 * Builds PrintSpeed results by resolving the model to a native id, serializing it with the policy
 * or rate id into JSON and calling the native print speed routine. It then decodes the JSON reply
 * into a CreateResult. Global logging is redirected into a list owned by the call before any
 * native work, and that list replaces the logs in the returned result.
 */
package com.obvovan.sdk.lmprinter.printerconfig

import com.obvovan.ptouch.sdk.JNIUtil
import com.obvovan.ptouch.sdk.JNIWrapper
import com.obvovan.ptouch.sdk.Logging
import com.obvovan.sdk.lmprinter.Log
import com.obvovan.sdk.lmprinter.PrinterModel
import com.obvovan.sdk.lmprinter.convertPrinterModel
import org.json.JSONException

internal class PrintSpeedFactory {
    companion object {
        private fun setNewGlobalLogging(methodName: String, allLogs: MutableList<Log>){
            // Runs before the native call so that the logs it raises are captured. The level
            // function passes each level through unchanged.
            Logging.setNewGlobalLogging(methodName) { level -> level }
            Logging.addCallback{log -> allLogs.add(log)}
        }

        @JvmStatic
        @Throws(JSONException::class)
        fun create(model: PrinterModel,
                   policy: PrintSpeed.Policy?,
                   rate: PrintSpeed.Rate?,
                   methodName: String): PrintSpeed.CreateResult {
            // Collect the logs produced during this call
            val allLogs = arrayListOf<Log>()
            setNewGlobalLogging(methodName, allLogs)

            // Enum values are sent as their numeric ids, so Rate3ips becomes 3 and MiddleSpeed
            // becomes 1.
            val modelId = JNIWrapper.getIDFromPrinterInfoModel(model.convertPrinterModel())
            val input =
                mapOf(
                    "model" to modelId,
                    "policy" to policy?.id,
                    "rate" to rate?.id,
                )
            val inputJSONString = JNIUtil.JSONSerialize(input, null)
            val outputJSONString =
                JNIWrapper.createPrintSpeedJNI(inputJSONString)

            val output =
                JNIUtil.JSONObjectDeserialize(
                    PrintSpeed.CreateResult::class.java,
                    null,
                    outputJSONString,
                    mapOf("allLogs" to "", "rawModelID" to "model"),
                )

            // Replace the native logs with the collected ones
            return PrintSpeed.CreateResult(output.speed, output.errorCode, allLogs)
        }
    }
}
