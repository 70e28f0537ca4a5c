package app.common.util

/** String resources (app.util.StringResources) under the name some callers use. */
typealias StringHelper = app.util.StringResources
