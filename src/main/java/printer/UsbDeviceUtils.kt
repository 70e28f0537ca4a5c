package printer

/** printer.tag.UsbDeviceUtils under the package the label printer pages import. */
typealias UsbDeviceUtils = printer.tag.UsbDeviceUtils
