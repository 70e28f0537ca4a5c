package config

/** The remote configuration (app.config.AppConfigStore) under the package the app's start imports it from. */
typealias AppConfigStore = app.config.AppConfigStore
