package printing

/** The stored print job (model.OrderInfo) under the name the print jobs view model imports. */
typealias OrderInfo = model.OrderInfo
