package order

/** The stored print job (model.OrderInfo) under the name the print status view model imports. */
typealias OrderInfo = model.OrderInfo
