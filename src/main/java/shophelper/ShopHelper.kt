package shophelper

/** The shop settings cache (app.common.util.ShopUtil) under the name some callers import. */
typealias ShopHelper = app.common.util.ShopUtil
