// Stand-in name for the printer-search SDK's found-printer type: the Star session of a printer
// that a search found (star.StarPrinterSession), under the name the printer setting page imports.
package printersearch

typealias PrinterInfo2 = star.StarPrinterSession
