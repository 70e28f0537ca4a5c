package ordercache

/** The same cache under the package some callers import it from. */
typealias TableOrderCache = cache.TableOrderCache
