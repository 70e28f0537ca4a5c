package checkoutroute

/** The checkout page's navigator under the name the home page imports. */
typealias CheckoutRouter = app.order.cache.CheckoutNavigator
