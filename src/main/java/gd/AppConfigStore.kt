package gd

/** The remote configuration (app.config.AppConfigStore) under the package ExpirationReminders imports it from. */
typealias AppConfigStore = app.config.AppConfigStore
