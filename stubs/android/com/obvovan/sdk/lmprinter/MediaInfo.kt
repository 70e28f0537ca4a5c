// Stand-in for the Brother label-printer SDK's MediaInfo and printer status (renamed
// com.obvovan.sdk.lmprinter; the SDK is a local AAR, not served).
package com.obvovan.sdk.lmprinter

/** The medium loaded in the printer; widthMm/heightMm 0 when unknown. */
class MediaInfo(val widthMm: Int = 0, val heightMm: Int = 0)

class PrinterStatus(val model: PrinterModel, val mediaInfo: MediaInfo)

class GetStatusResult(val error: GetStatusError, val printerStatus: PrinterStatus)
