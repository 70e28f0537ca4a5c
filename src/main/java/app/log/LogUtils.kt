/*
 * Writes tagged application log entries and HTTP exchange records through LogWriter, stamped with
 * user, shop and store identity, a time and an id. writeLog admits an entry only for the tag
 * "Exception", a true force flag, or a tag listed in logFilter when its funcID is 1. It serializes
 * the data to JSON and builds a LogEntry. writeNetLog is gated by netFilter and turns an OkHttp
 * request and response into a NetLogModel. It splits a long result into chunks and sends each
 * chunk both to writeLogEntry and to a forced writeLog. Ids join the current date to a counter
 * from getNextLogId, and many adapter functions map callers' signatures onto writeLog's force
 * flag.
 */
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

/**
 * The class has no instance members; all state and behaviour live in the companion object and the
 * nested ErrorLoggerInstance, so every caller shares one set of identity fields, filters and id
 * counter.
 */
class LogUtils {
    companion object {

        /**
         * Identity values stamped on every entry. While one is null, each write reads it from
         * CacheStore instead, blocking for up to 100 ms per lookup, so setting these spares that
         * wait.
         */
        var userId: String? = null
        var shopId: String? = null
        var shopName: String? = null
        var storeCode: String? = null

        /**
         * Returns the app's own frames as "class$method(file:line)" joined by " -> ", at most 10
         * of them. Only frames whose class starts with "com.fensaren." are kept, so frames from
         * this app.log class are left out.
         */
        fun buildCallStack(limit: Int = 1): String {
            val frames = Throwable()
                .stackTrace
                .filter { it.className.startsWith("com.fensaren.") }
            // drop everything before the "getCallStack" frame plus `limit` frames starting from it
            val index = frames.indexOfFirst { it.methodName == "getCallStack" }
            // Example: filtered frames [a, getCallStack, b, c] give index 1, and with limit 1
            // drop(2) leaves "b -> c". With no getCallStack frame the index is -1 and the whole
            // filtered list is used.
            return (if (index >= 0) frames.drop(index + limit) else frames)
                .take(10)
                .joinToString(" -> ") {
                    "${it.className}\$${it.methodName}(${it.fileName}:${it.lineNumber})"
                }
        }


        /**
         * Lives only in memory, so it starts again from 0 in each process and keeps rising across
         * days within one process; the date prefix added by callers keeps ids from different days
         * apart.
         */
        private var logIdCounter = 0L    // 防止logId重复
        private val mutex = Mutex()
        /**
         * Increments and reads the counter under the mutex on the IO dispatcher, so concurrent
         * writers get distinct values; the first call returns 1. Callers here reach it through
         * runBlocking, so they wait for the lock.
         */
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
            // With the default logFilter (funcID 0), only the tag "Exception" or a forced call
            // gets past this check. Example: funcID 1 with tags ["pay"] lets "pay" through and
            // drops "cart" unless force is true.
            if(tag == "Exception" || force || (logFilter.funcID == 1 && logFilter.tags.contains(tag))) {
                // A serialization failure becomes a text message in the entry, so the entry is
                // still written.
                val dataJs: String = try {
                    GsonUtils.toJson(data)
                } catch (th: Throwable) {
                    "GsonUtils.toJson(data) Exception:${th.message}"
                }
                // Any Exception raised while the entry is built is reported in a long toast and
                // the entry is lost; the inner try at the write gives LogWriter failures the same
                // toast.
                try {
                    // withTimeoutOrNull yields null when the cache read takes more than 100 ms,
                    // and that null becomes "" in the entry. Four such lookups can block the
                    // calling thread for about 400 ms.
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
                    // The explicit xid wins, then Defaults.DefaultXid, then an empty string.
                    val xidStr = xid ?: Defaults.DefaultXid.get() ?: ""
                    // A new formatter per call; milliseconds follow a colon here, while
                    // writeNetLog's request and response times use a dot.
                    val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS", Locale.getDefault())
                    val timeStr = format.format(Calendar.getInstance().time)
                    // "-" asks for a generated id: today's "yyyy-MM-dd" date, "_" and the next
                    // counter value. Counter 42 gives "<date>_42". Any other value is kept as
                    // given, which lets writeNetLog put one id on all its chunks.
                    val logIdStr = if (logId == "-") {
                        TimeUtils.getNowString(
                            TimeUtils.getSafeDateFormat(
                                "yyyy-MM-dd"
                            )
                        ) + "_" + runBlocking { getNextLogId() }
                    } else {
                        logId
                    }
                    // storeCode joins code and name as "code(name)". Example: "S01" and "Main"
                    // give "S01(Main)", and both missing give "()".
                    val logEntry = LogEntry(
                        logId = logIdStr,
                        tag = tag,
                        userId = user_id ?: "",
                        shopId = cur_shop_id ?: "",
                        storeCode = "${cur_store_code ?: ""}(${cur_shop_name ?: ""})",
                        country = FlavorUtil.globalVersionCountryCode,
                        time = timeStr,
                        xid = xidStr,
                        data = dataJs
                    )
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

        /**
         * Reads the whole body without consuming it for the real caller. request(Long.MAX_VALUE)
         * buffers the complete body, and the buffer is cloned so that reading the clone leaves the
         * original bytes in place. A missing body returns "".
         */
        fun readResponseBody(response: Response): String {
            try {
                val responseBody = response.newBuilder().build().body
                val source = responseBody?.source()
                source?.request(Long.MAX_VALUE) // Buffer the entire body.
                val buffer = source?.buffer?.clone() ?: return ""
                val contentEncoding = response.headers["Content-Encoding"]
                // Only a Content-Encoding of "gzip", in any letter case, is inflated; any other
                // encoding is decoded as UTF-8 text.
                return if (contentEncoding?.lowercase(Locale.ROOT) == "gzip") {
                    // use closes the gzip source once the inflated bytes have been copied into
                    // resultBuffer.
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
                // On an IOException the error message is wrapped in a small JSON-shaped string in
                // place of the body.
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

        /**
         * netFilter: funcID 0 turns network logging off, 1 logs every URL, and any other value
         * logs only URLs containing one of its tags. subFuncID 0 adds method, bodies and headers.
         * logFilter gates writeLog as described there. Both start at 0 and are replaced as whole
         * objects.
         */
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
                storeCode = "${cur_store_code ?: ""}(${cur_shop_name ?: ""})",
                country = FlavorUtil.globalVersionCountryCode,
                time = timeStr,
                xid = Defaults.DefaultXid.get(),
                data = data
            )
            LogWriter.writeNet(logEntry)
        }

        /**
         * Records one HTTP exchange; startTime and endTime are epoch milliseconds used for the two
         * timestamps and tookMS. ex is the failure, if any, and res may be null when no response
         * arrived.
         */
        fun writeNetLog(platform: String, req: Request, res: Response?, ex: Exception?, startTime: Long, endTime: Long){
            if(netFilter.funcID == 0){  return }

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
                // Substring match that stops at the first hit; an empty tag list with a funcID
                // other than 0 or 1 logs nothing.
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
            // The request charset comes from its content type and defaults to UTF-8; the buffered
            // bytes are decoded only in the subFuncID 0 branch.
            val charset = requestBody?.contentType()?.charset(Charsets.UTF_8) ?: Charsets.UTF_8
            requestBody?.writeTo(requestBuffer)

            val netLog = NetLogModel()
            netLog.requestTime = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault()).format(Date(startTime))
            netLog.responseTime = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault()).format(Date(endTime))
            netLog.tookMS = endTime - startTime
            // Takes OkHttp's time at which the request was sent, or 0 with no response.
            netLog.serverResponseTime = res?.sentRequestAtMillis?: 0
            netLog.platform = platform
            netLog.url = req.url.toUrl().toString()

            //read xid
            val xid = res?.header("x-tid") ?: ""

            // One id is made per exchange and shared by all its chunks, so split results can be
            // joined again.
            val logId = TimeUtils.getNowString(TimeUtils.getSafeDateFormat("yyyy-MM-dd")) + "_" + runBlocking { getNextLogId() }
            netLog.xid = xid
            // An HttpException's status code takes precedence, then the response code, then 0.
            netLog.code = if (ex is HttpException) {
                ex.code()
            } else {
                res?.code ?: 0
            }
            var resData = ""
            // Only subFuncID 0 fills the detail fields; any other value leaves them unset and the
            // result empty.
            when (netFilter.subFuncID) {
                0 -> {
                    netLog.reqMethod = req.method
                    netLog.reqBody = requestBuffer.readString(charset)
                    netLog.httpReqHeader = req.headers
                    netLog.httpResHeader = res?.headers ?: Headers.Builder().build()
                    // When both an exception and a response exist, the response body replaces the
                    // exception message.
                    if (ex != null) {
                        resData = (if (ex is HttpException) ex.message() else ex.message) ?: ""
                    }
                    if (res != null) {
                        resData = readResponseBody(res)
                    }
                    //去除emoji字符
                    val regex = "[^\u0000-\uFFFF]".toRegex()
                    resData = regex.replace(resData, "emoji")
                }
            }

            // Results are cut into pieces of 32767 chars. Example: 70000 chars gives 32767, then
            // 32767, then 4466 after the loop. Exactly 65534 chars leaves an empty tail, so the
            // check below writes nothing more. Each piece goes out twice, as a net entry and as a
            // forced "okHttp" entry that bypasses logFilter.
            if(resData.length > 32767){
                while(resData.length > 32767) {
                    netLog.httpResult = resData.take(32767)
                    //写NetLog
                    writeLogEntry(netLog, logId)
                    //写普通Log
                    writeLog("okHttp", netLog, null, logId, true)

                    // The same netLog object is reused, with only httpResult changed between
                    // writes.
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
                // A result of 32767 chars or fewer, including an empty one, is written once to
                // each log.
                netLog.httpResult = resData
                //写NetLog
                writeLogEntry(netLog, logId)
                //写普通Log
                writeLog("okHttp", netLog, null, logId, true)
            }
        }

        // ---- Adapters (begin): the callers' names for writeLog. They name the flag that
        // forces the write past the log filter in many ways; each such flag is writeLog's force.
        fun e(tag: String, data: Any?, xid: String? = null, report: Boolean = false, upload: Boolean = false) =
            writeLog(tag, data, xid, force = report || upload)

        /**
         * logFileName replaces the tag, and infoMap is used only when data is null.
         */
        fun error(tag: String = "DEBUG.log", data: Any? = null, xid: String? = null,
            logFileName: String? = null, infoMap: Any? = null, isUpload: Boolean = false,
            showStack: Boolean = false) =
            writeLog(
                logFileName ?: tag,
                data ?: infoMap,
                xid,
                force = isUpload || showStack
            )

        /**
         * Never forces, so the entry passes only the "Exception" tag or the logFilter check.
         */
        fun errorLog(tag: String, data: Any?, xid: String? = null) =
            writeLog(tag, data, xid)

        fun event(tag: String, data: Any?, xid: String? = null, immediately: Boolean = false, upload: Boolean = false) =
            writeLog(tag, data, xid, force = immediately || upload)

        fun l(tag: String, data: Any?, xid: String? = null, reportCrash: Boolean = false) =
            writeLog(tag, data, xid, force = reportCrash)

        /**
         * The tag is the first non-null of event, eventType, key, message or type, falling back to
         * tag; log(tag = "A", key = "K", message = "M") logs under "K". data falls back the same
         * way, and any true flag forces the write.
         */
        fun log(tag: String = "DEBUG.log", data: Any? = null, xid: String? = null, event: String? = null,
            eventType: String? = null, key: String? = null, message: String? = null, type: String? = null,
            eventAction: Any? = null, extras: Any? = null, fields: Any? = null, map: Any? = null,
            msg: Any? = null, value: Any? = null, canPrintInFile: Boolean = false,
            consoleDebug: Boolean = false, debug: Boolean = false, debugOnly: Boolean = false,
            disableFirebase: Boolean = false, doLog: Boolean = false, explicitCrash: Boolean = false,
            filterWxWarn: Boolean = false, immediate: Boolean = false, importance: Boolean = false,
            important: Boolean = false, includeDeviceInfo: Boolean = false, isAppDebug: Boolean = false,
            isDebug: Boolean = false, isError: Boolean = false, isLogCat: Boolean = false,
            isMessageEnabled: Boolean = false, isPrint: Boolean = false, isSend: Boolean = false,
            isStack: Boolean = false, logLocalPriority: Boolean = false, logSend: Boolean = false,
            persist: Boolean = false, printToConsole: Boolean = false, printType: Boolean = false,
            pushToBuriedTrial: Boolean = false, report: Boolean = false, requiresNetwork: Boolean = false,
            saveToFile: Boolean = false, showInUI: Boolean = false, socket: Boolean = false,
            to409Only: Boolean = false, upload: Boolean = false, userTrigger: Boolean = false,
            force: Boolean = false) =
            writeLog(
                event ?: eventType ?: key ?: message ?: type ?: tag,
                data ?: eventAction ?: extras ?: fields ?: map ?: msg ?: value,
                xid,
                force = canPrintInFile || consoleDebug || debug || debugOnly || disableFirebase || doLog ||
                    explicitCrash || filterWxWarn || immediate || importance || important ||
                    includeDeviceInfo || isAppDebug || isDebug || isError || isLogCat || isMessageEnabled ||
                    isPrint || isSend || isStack || logLocalPriority || logSend || persist || printToConsole ||
                    printType || pushToBuriedTrial || report || requiresNetwork || saveToFile || showInUI ||
                    socket || to409Only || upload || userTrigger || force
            )

        /**
         * logName, then msgKey, replace the tag; message and then msgMap stand in for a null data.
         */
        fun logError(tag: String = "DEBUG.log", data: Any? = null, xid: String? = null,
            logName: String? = null, msgKey: String? = null, message: Any? = null, msgMap: Any? = null,
            isAccountCenter: Boolean = false, isHandled: Boolean = false, logBrief: Boolean = false,
            report: Boolean = false, uploadServer: Boolean = false) =
            writeLog(
                logName ?: msgKey ?: tag,
                data ?: message ?: msgMap,
                xid,
                force = isAccountCenter || isHandled || logBrief || report || uploadServer
            )

        /**
         * name replaces the tag; map and then params stand in for a null data.
         */
        fun logEvent(tag: String = "DEBUG.log", data: Any? = null, xid: String? = null, name: String? = null,
            map: Any? = null, params: Any? = null, flush: Boolean = false, ignoreEncrypt: Boolean = false,
            immediately: Boolean = false, includeGlobal: Boolean = false, isReport: Boolean = false,
            needRemote: Boolean = false, report: Boolean = false, shouldReportToSentry: Boolean = false,
            sys: Boolean = false, upload: Boolean = false, writeToCloud: Boolean = false) =
            writeLog(
                name ?: tag,
                data ?: map ?: params,
                xid,
                force = flush || ignoreEncrypt || immediately || includeGlobal || isReport || needRemote ||
                    report || shouldReportToSentry || sys || upload || writeToCloud
            )

        /**
         * bigData is used only when data is null.
         */
        fun report(tag: String = "DEBUG.log", data: Any? = null, xid: String? = null, bigData: Any? = null,
            immediate: Boolean = false, immediately: Boolean = false, isReport: Boolean = false,
            upload: Boolean = false) =
            writeLog(
                tag,
                data ?: bigData,
                xid,
                force = immediate || immediately || isReport || upload
            )

        /**
         * No force flag, so this write depends on logFilter unless the tag is "Exception".
         */
        fun reportEvent(tag: String, data: Any?, xid: String? = null) =
            writeLog(tag, data, xid)

        fun trackEvent(tag: String, data: Any?, xid: String? = null, upload: Boolean = false) =
            writeLog(tag, data, xid, force = upload)

        /**
         * type replaces the tag, and extraMessages stands in for a null data.
         */
        fun w(tag: String = "DEBUG.log", data: Any? = null, xid: String? = null, type: String? = null,
            extraMessages: Any? = null, upload: Boolean = false) =
            writeLog(
                type ?: tag,
                data ?: extraMessages,
                xid,
                force = upload
            )

        /**
         * Here the third argument eventId replaces the tag instead of serving as xid. No xid is
         * passed on, so writeLog falls back to Defaults.DefaultXid.
         */
        fun writeLog(tag: String = "DEBUG.log", data: Any? = null, eventId: String? = null,
            keyMap: Any? = null, lParams: Any? = null, params: Any? = null, debugOnly: Boolean = false,
            firebase: Boolean = false, flush: Boolean = false, immediately: Boolean = false,
            isDebug: Boolean = false, isEngineering: Boolean = false, isRequestFailed: Boolean = false,
            isWarn: Boolean = false, noConsole: Boolean = false, printToCloud: Boolean = false,
            storage: Boolean = false, upload: Boolean = false) =
            writeLog(
                eventId ?: tag,
                data ?: keyMap ?: lParams ?: params,
                force = debugOnly || firebase || flush || immediately || isDebug || isEngineering ||
                    isRequestFailed || isWarn || noConsole || printToCloud || storage || upload
            )

        /**
         * isDebug is the only flag and maps straight onto force.
         */
        fun write_log(tag: String, data: Any?, xid: String? = null, isDebug: Boolean = false) =
            writeLog(tag, data, xid, force = isDebug)

        /** The app's own frames of the current call (buildCallStack), under the callers' names. */
        fun getStackTrace(limit: Int = 1): String = buildCallStack(limit)
        fun stackTrace(limit: Int = 1): String = buildCallStack(limit)
        fun getStackTraceString(limit: Int = 1): String = buildCallStack(limit)
        fun currentStackTrace(limit: Int = 1): String = buildCallStack(limit)
        fun getStackInfo(limit: Int = 1): String = buildCallStack(limit)

        /**
         * Returns the one ErrorLoggerInstance object on every access.
         */
        val crmLogger: ErrorLoggerInstance
            get() = ErrorLoggerInstance
        // ---- Adapters (end)
    }

    /** The error log under the name (LogUtils.ErrorLoggerInstance / ErrorLoggerInstance) some callers use. */
    object ErrorLoggerInstance {
        /**
         * upload alone decides whether the write bypasses logFilter.
         */
        fun error(tag: String, data: Any?, xid: String? = null, upload: Boolean = false) =
            LogUtils.writeLog(tag, data, xid, force = upload)

        /**
         * msgMap stands in for a null data, and any of the four flags forces the write.
         */
        fun log(tag: String = "DEBUG.log", data: Any? = null, xid: String? = null, msgMap: Any? = null,
            endLog: Boolean = false, fromNetwork: Boolean = false, sendLog: Boolean = false,
            upload: Boolean = false) =
            LogUtils.writeLog(
                tag,
                data ?: msgMap,
                xid,
                force = endLog || fromNetwork || sendLog || upload
            )

        /**
         * isReport maps onto force; the tag and data pass through unchanged.
         */
        fun logEvent(tag: String, data: Any?, xid: String? = null, isReport: Boolean = false) =
            LogUtils.writeLog(tag, data, xid, force = isReport)

        /**
         * No xid parameter, so the entry gets Defaults.DefaultXid or "".
         */
        fun writeLog(tag: String, data: Any?, forceUpload: Boolean = false) =
            LogUtils.writeLog(tag, data, force = forceUpload)
    }
}
