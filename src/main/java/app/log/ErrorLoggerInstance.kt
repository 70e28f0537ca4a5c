package app.log

/** The error log under the name some callers import (app.log.ErrorLoggerInstance). */
typealias ErrorLoggerInstance = LogUtils.ErrorLoggerInstance
