package app.log

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.Utils
import com.chengdj.module_log.NetLogModel
import com.fensaren.project_common.cache.CacheStore
import com.fensaren.project_common.log.LogFilter
import app.logstore.LogEntry
import app.logstore.LogWriter
import app.util.FlavorUtil
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import okhttp3.Headers
import okhttp3.Request
import okhttp3.Response
import okio.Buffer
import okio.GzipSource
import retrofit2.HttpException

class LogUtils {
    companion object {

        var userId: String? = null
        var shopId: String? = null
        var shopName: String? = null
        var storeCode: String? = null

        fun buildCallStack(limit: Int = 1): String {
            val frames = Throwable()
                .stackTrace
                .filter { it.className.startsWith("com.fensaren.") }
            // drop everything before the "getCallStack" frame plus `limit` frames starting from it
            val index = frames.indexOfFirst { it.methodName == "getCallStack" }
            // If "getCallStack" is found, this drops every frame before it, that frame, and
            // limit-1 frames after it. If it is not found, all matching frames are kept. At most
            // 10 frames are returned.
            return (if (index >= 0) frames.drop(index + limit) else frames)
                .take(10)
                .joinToString(" -> ") {
                    "${it.className}\$${it.methodName}(${it.fileName}:${it.lineNumber})"
                }
        }


        /**
         * The counter restarts at 0 in every process. Ids are unique only within one run on the
         * same date.
         */
        private var logIdCounter = 0L    // 防止logId重复
        private val mutex = Mutex()
        suspend fun getNextLogId(): Long {
            return withContext(Dispatchers.IO) {
                mutex.withLock {
                    logIdCounter += 1
                    logIdCounter
                }
            }
        }

        /**
         * 写入日志
         * @param tag: Log对应的tag
         * @param data: 写入的Log内容(String 或者 JSON 对象)
         */
        fun writeLog(tag:String = "DEBUG.log", data: Any?, xid: String? = null, logId: String = "-", force: Boolean = false) {
            // "Exception" entries and forced writes always pass. Other tags pass only when funcID
            // is 1 and the tag is listed.
            if(tag == "Exception" || force || (logFilter.funcID == 1 && logFilter.tags.contains(tag))) {
                // A serialization failure is logged as text instead of being thrown.
                val dataJs: String = try {
                    GsonUtils.toJson(data)
                } catch (th: Throwable) {
                    "GsonUtils.toJson(data) Exception:${th.message}"
                }
                try {
                    // A field that is set skips the cache. Otherwise the caller's thread blocks
                    // for up to 100 ms per value, and a timeout gives null, which is written as
                    // "".
                    val user_id = userId ?: runBlocking {
                        withTimeoutOrNull(100L) {
                            CacheStore.get(Utils.getApp(), "user_id", "", false)
                        }
                    }
                    val cur_shop_id = shopId ?: runBlocking {
                        withTimeoutOrNull(100L) {
                            CacheStore.get(Utils.getApp(), "cur_shop_id", "", false)
                        }
                    }
                    val cur_shop_name = shopName ?: runBlocking {
                        withTimeoutOrNull(100L) {
                            CacheStore.get(Utils.getApp(), "cur_shop_name", "")
                        }
                    }
                    val cur_store_code = storeCode ?: runBlocking {
                        withTimeoutOrNull(100L) {
                            CacheStore.get(Utils.getApp(), "cur_store_code", "")
                        }
                    }
                    val xidStr = xid ?: Defaults.DefaultXid.get() ?: ""
                    // A new formatter is made on every call because SimpleDateFormat must not be
                    // shared between threads.
                    val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS", Locale.getDefault())
                    val timeStr = format.format(Calendar.getInstance().time)
                    // "-" means no id was given, so one is built from today's date and the
                    // counter, such as the date followed by "_1".
                    val logIdStr = if (logId == "-") {
                        TimeUtils.getNowString(
                            TimeUtils.getSafeDateFormat(
                                "yyyy-MM-dd"
                            )
                        ) + "_" + runBlocking { getNextLogId() }
                    } else {
                        logId
                    }
                    val logEntry = LogEntry(
                        logId = logIdStr,
                        tag = tag,
                        userId = user_id ?: "",
                        shopId = cur_shop_id ?: "",
                        storeCode = "${cur_store_code ?: ""}(${cur_shop_name})",
                        country = FlavorUtil.globalVersionCountryCode,
                        time = timeStr,
                        xid = xidStr,
                        data = dataJs
                    )
                    // Write failures only show a toast and never reach the caller.
                    try {
                        LogWriter.write(logEntry)
                    }catch (e: Exception){
                        ToastUtils.showLong("Log Exception: ${e.message}")
                    }
                } catch (e: Exception) {
                    ToastUtils.showLong("Log Exception: ${e.message}")
                }
            }
        }

        fun readResponseBody(response: Response): String {
            try {
                // request(Long.MAX_VALUE) buffers the whole body inside the source. Reading from a
                // clone of that buffer leaves the body unread for the caller.
                val responseBody = response.newBuilder().build().body
                val source = responseBody?.source()
                source?.request(Long.MAX_VALUE) // Buffer the entire body.
                val buffer = source?.buffer?.clone() ?: return ""
                val contentEncoding = response.headers["Content-Encoding"]
                // Only gzip is decompressed. Any other encoding is read as UTF-8 text as it is.
                return if (contentEncoding?.lowercase(Locale.ROOT) == "gzip") {
                    GzipSource(buffer).use { gzippedResponseBody ->
                        val resultBuffer = Buffer()
                        resultBuffer.writeAll(gzippedResponseBody)
                        resultBuffer.readString(Charsets.UTF_8)
                    }
                } else {
                    // 如果不是压缩格式，直接读取为字符串
                    buffer.readString(Charsets.UTF_8)
                }
            } catch (e: IOException) {
                e.printStackTrace()
                return "{\"error\": \"${e.message}\"}"
            }
        }

        /**
         * 删除Log
         * @param dates 多个日期str的可变参数
         */
        fun deleteLogs(vararg dates: String) {
            LogWriter.delete(* dates)
        }

        var netFilter = LogFilter(0, 0, arrayListOf<String>())
        var logFilter = LogFilter(0, 0, arrayListOf<String>())

        //写Log
        fun writeLogEntry(data: Any? , logId: String) {
            val user_id = userId ?: runBlocking {
                withTimeoutOrNull(100L) {
                    CacheStore.get(Utils.getApp(), "user_id", "", false)
                }
            }
            val cur_shop_id = shopId ?: runBlocking {
                withTimeoutOrNull(100L) {
                    CacheStore.get(Utils.getApp(), "cur_shop_id", "", false)
                }
            }
            val cur_shop_name = shopName ?: runBlocking {
                withTimeoutOrNull(100L) {
                    CacheStore.get(Utils.getApp(), "cur_shop_name", "")
                }
            }
            val cur_store_code = storeCode ?: runBlocking {
                withTimeoutOrNull(100L) {
                    CacheStore.get(Utils.getApp(), "cur_store_code", "")
                }
            }
            val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS", Locale.getDefault())
            val timeStr = format.format(Calendar.getInstance().time)
            val logEntry = LogEntry(
                logId = logId,
                tag = "netData",
                userId = user_id ?: "",
                shopId = cur_shop_id ?: "",
                storeCode = "${cur_store_code ?: ""}($cur_shop_name)",
                country = FlavorUtil.globalVersionCountryCode,
                time = timeStr,
                xid = Defaults.DefaultXid.get(),
                data = data
            )
            // Unlike writeLog, this applies no filter.
            LogWriter.writeNet(logEntry)
        }

        fun writeNetLog(platform: String, req: Request, res: Response?, ex: Exception?, startTime: Long, endTime: Long){
            // funcID 0 turns net logging off. 1 logs every URL, and any other value logs only URLs
            // that contain one of the tags.
            if(netFilter.funcID == 0){  return }

            // The query is removed only for matching. The stored url below keeps it.
            val url=req.url.toUrl().toString().let {
                //去掉url中?后面的字符串
                var s = it
                for ((i, c) in it.withIndex()) {
                    if (c == '?') {
                        s = it.substring(0, i)
                        break
                    }
                }
                s
            }
            //过滤url
            if(netFilter.funcID != 1){
                var check:Boolean = false
                for(url1 in netFilter.tags){
                    if(url.contains(url1)){
                        check = true
                        break
                    }
                }
                if(!check){  return }
            }

            // read request body
            val requestBuffer = Buffer()
            val requestBody = req.body
            val charset = requestBody?.contentType()?.charset(Charsets.UTF_8) ?: Charsets.UTF_8
            requestBody?.writeTo(requestBuffer)

            val netLog = NetLogModel()
            netLog.requestTime = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault()).format(Date(startTime))
            netLog.responseTime = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault()).format(Date(endTime))
            netLog.tookMS = endTime - startTime
            // This is 0 when there is no response.
            netLog.serverResponseTime = res?.sentRequestAtMillis?: 0
            netLog.platform = platform
            netLog.url = req.url.toUrl().toString()

            //read xid
            val xid = res?.header("x-tid") ?: ""

            // One id is used for every chunk so that the chunks can be joined again.
            val logId = TimeUtils.getNowString(TimeUtils.getSafeDateFormat("yyyy-MM-dd")) + "_" + runBlocking { getNextLogId() }
            netLog.xid = xid
            // An HttpException code takes precedence over the response code, and the code is 0
            // when neither is available.
            netLog.code = if (ex is HttpException) {
                ex.code()
            } else {
                res?.code ?: 0
            }
            var resData = ""
            // Only subFuncID 0 fills in the method, request body, headers and result. Any other
            // value logs the timing, URL and code with an empty result.
            when (netFilter.subFuncID) {
                0 -> {
                    netLog.reqMethod = req.method
                    netLog.reqBody = requestBuffer.readString(charset)
                    netLog.httpReqHeader = req.headers
                    netLog.httpResHeader = res?.headers ?: Headers.Builder().build()
                    if (ex != null) {
                        resData = (if (ex is HttpException) ex.message() else ex.message) ?: ""
                    }
                    // When there is both a response and an exception, the response body replaces
                    // the exception message.
                    if (res != null) {
                        resData = readResponseBody(res)
                    }
                    //去除emoji字符
                    val regex = "[^\u0000-\uFFFF]".toRegex()
                    resData = regex.replace(resData, "emoji")
                }
            }

            // Results are split into chunks of at most 32767 characters that share one logId. For
            // example, 70000 characters are written as 32767, 32767 and 4466. Each chunk goes to
            // both the net log and the general log, reusing the same netLog object with only
            // httpResult changed.
            if(resData.length > 32767){
                while(resData.length > 32767) {
                    netLog.httpResult = resData.take(32767)
                    //写NetLog
                    writeLogEntry(netLog, logId)
                    //写普通Log
                    writeLog("okHttp", netLog, null, logId, true)

                    resData = resData.substring(32767)
                }
                if(resData.isNotEmpty()) {
                    netLog.httpResult = resData
                    //写NetLog
                    writeLogEntry(netLog, logId)
                    //写普通Log
                    writeLog("okHttp", netLog, null, logId, true)
                }
            }else {
                netLog.httpResult = resData
                //写NetLog
                writeLogEntry(netLog, logId)
                //写普通Log
                writeLog("okHttp", netLog, null, logId, true)
            }
        }
    }
}
