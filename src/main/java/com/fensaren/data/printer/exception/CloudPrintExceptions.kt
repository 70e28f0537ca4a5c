package com.fensaren.data.printer.exception

/** The shop's cloud printer is offline (backend code 15006). */
class CloudPrintOffline : Exception()

/** No cloud printer is bound to the shop (backend code 27005). */
class CloudPrintNotBind : Exception()
