package page

/** The main screen's page-change events (navigation.PageEvents) under the name the home page imports. */
typealias PageEventSender = navigation.PageEvents
