package onlineorderroute

/** The online and delivery order detail pages' navigator under the name the home page imports. */
typealias OnlineOrderRouter = app.delivery.navigation.DeliveryNavigator
