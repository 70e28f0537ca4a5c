package com.chengdj.module_log

import okhttp3.Headers

/**
 * One logged HTTP exchange: timing, request, response and the trace id.
 */
class NetLogModel {
    var requestTime: String = ""
    var responseTime: String = ""
    var tookMS: Long = 0
    var serverResponseTime: Long = 0
    var platform: String = ""
    var url: String = ""
    var xid: String = ""
    var code: Int = 0
    var reqMethod: String = ""
    var reqBody: String = ""
    var httpReqHeader: Headers? = null
    var httpResHeader: Headers? = null
    var httpResult: String = ""
}
