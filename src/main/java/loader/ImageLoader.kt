package loader

/**
 * An image loader as ImageLoaderMemoryCallbacks drives it: made ready again on system callbacks and asked to
 * give memory back when the system trims it.
 */
interface ImageLoader {
    fun initialize()

    fun trimMemory(level: Int)
}
