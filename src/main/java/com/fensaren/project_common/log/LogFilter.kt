package com.fensaren.project_common.log

/**
 * Remote log filter sent over the websocket: funcID switches logging (0 off, 1 on, 2 on with
 * tags), subFuncID picks the detail level and tags lists the tags or URL parts that are logged.
 */
data class LogFilter(
    var funcID: Int,
    var subFuncID: Int? = 0,
    var tags: ArrayList<String> = ArrayList()
)
