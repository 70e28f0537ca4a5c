package app.api.merchant

// The merchant / order services under the package app.api.services.ApiServiceProvider imports them from.
typealias MerchantApi = merchant.api.MerchantApi
typealias OrderApi = orderapi.OrderApi
