/*
 * Stores one custom receipt template as JSON in CacheStore under a fixed key and reads it back,
 * and adds small helpers for status strings and data-URI images. Saving serializes with Gson and
 * swallows any error. Reading returns null when nothing is stored or the JSON does not parse. In
 * each failure case an EventLogger event is sent only if the key is listed in cacheKeys. The save
 * and get methods each declare the key locally, so the two strings must stay identical.
 */
package app.printer

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.Utils
import com.blankj.utilcode.util.StringUtils
import com.fensaren.data.printer.model.ReceiptTemplateModel
import com.fensaren.project_common.cache.CacheStore
import com.fensaren.project_common.cache.cacheKeys
import monitor.EventLogger
object ReceiptTemplateUtils {

    suspend fun saveCustomPrintReceipt(receiptTemplate: ReceiptTemplateModel?) {
        val key = "preference_custom_print_receipt"
        val app = Utils.getApp()
        try {
            // Gson writes a null template as the text null, which getCustomPrintReceipt later
            // parses back to a null model rather than finding an empty entry.
            val json = GsonUtils.toJson(receiptTemplate)
            CacheStore.putString(app, key, json)
        } catch (e: Exception) {
            // Failures are only reported for tracked cache keys
            if (cacheKeys.contains(key)) {
                EventLogger.logEvent(
                    "Exception",
                    mapOf(
                        "func" to "saveModel",
                        "key" to key,
                        "errName" to e.javaClass.simpleName,
                        "errMsg" to e.message,
                        "stackTrace" to EventLogger.getStackTrace()
                    )
                )
            }
        }
    }

    suspend fun getCustomPrintReceipt(): ReceiptTemplateModel? {
        val key = "preference_custom_print_receipt"
        // The empty default lets a missing entry fall into the empty branch below instead of
        // reaching the parser.
        val json = CacheStore.getString(Utils.getApp(), key, "")
        var model: ReceiptTemplateModel? = null
        if (StringUtils.isEmpty(json)) {
            // An empty read is logged without errName or errMsg, since no exception exists in this
            // branch.
            if (cacheKeys.contains(key)) {
                EventLogger.logEvent(
                    "Exception",
                    mapOf(
                        "func" to "getModel",
                        "key" to key,
                        "stackTrace" to EventLogger.getStackTrace()
                    )
                )
            }
        } else {
            try {
                // A parse failure leaves model null, so callers see the same null for bad JSON as
                // for a missing entry.
                model = GsonUtils.fromJson(json, ReceiptTemplateModel::class.java)
            } catch (e: Exception) {
                if (cacheKeys.contains(key)) {
                    EventLogger.logEvent(
                        "Exception",
                        mapOf(
                            "func" to "getModel",
                            "key" to key,
                            "errName" to e.javaClass.simpleName,
                            "errMsg" to e.message,
                            "stackTrace" to EventLogger.getStackTrace()
                        )
                    )
                }
            }
        }
        return model
    }

    /**
     * Only the exact lowercase strings on and read_only count; any other value, such as On or off,
     * is inactive.
     */
    fun isActiveStatus(status: String): Boolean = status == "on" || status == "read_only"

    /** isActiveStatus / decodeBase64Bitmap under the names the receipt header and footer use. */
    fun isEnabled(status: String): Boolean = isActiveStatus(status)

    fun base64ToBitmap(base64: String): Bitmap? = decodeBase64Bitmap(base64)

    fun decodeBase64Bitmap(base64: String): Bitmap? {
        // Example: data:image/png;base64,AAAA splits at commas and index 1 is AAAA. Input with no
        // comma throws an index error, which is caught below and gives null; with several commas
        // only the text between the first two is decoded.
        return try {
            // Data URI: the encoded payload follows the comma
            val decodedBytes = Base64.decode(base64.split(",")[1], Base64.DEFAULT)
            // decodeByteArray returns null rather than throwing when the bytes are not an image,
            // so a null result can come from either path.
            BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.size)
        } catch(e: Exception) {
            com.blankj.utilcode.util.LogUtils.e(e)
            e.printStackTrace()
            null
        }
    }
}
