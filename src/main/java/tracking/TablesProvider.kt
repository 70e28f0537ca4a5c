package tracking

/** The table module's pages (tables.TablesProvider) under the package the order detail imports. */
typealias TablesProvider = tables.TablesProvider
