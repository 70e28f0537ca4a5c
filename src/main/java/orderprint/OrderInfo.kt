package orderprint

/** The stored print job (model.OrderInfo) under the name the printer status service imports. */
typealias OrderInfo = model.OrderInfo
