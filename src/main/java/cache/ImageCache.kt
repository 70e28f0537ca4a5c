package cache

import coil.disk.DiskCache
import java.io.File

/**
 * The image disk cache (ImageCacheProvider's single instance): Coil's DiskCache built on the given directory.
 */
class ImageCache private constructor(val diskCache: DiskCache) {

    class ImageCacheBuilder {
        private val builder = DiskCache.Builder()

        fun directory(directory: File): ImageCacheBuilder = apply { builder.directory(directory) }

        fun build(): ImageCache = ImageCache(builder.build())
    }
}
