/*
 * Keeps one shared ImageCache, built on first request in an image_cache subdirectory of the cache
 * directory. @Synchronized stops concurrent first calls from building two.
 */
package app.image

import android.content.Context
import cache.ImageCache
import files.FileHelper

object ImageCacheProvider {
    private var imageCache: ImageCache? = null
    
    /**
     * 获取图片缓存实例，使用懒加载和线程安全
     */
    @Synchronized
    fun getImageCache(context: Context): ImageCache {
        // Only the first call's context is used; later contexts are ignored.
        if (imageCache == null) {
            imageCache = ImageCache.ImageCacheBuilder().apply {
                directory(
                    FileHelper.child(ContextUtils.getCacheDirectory(context), "image_cache")
                )
            }.build()
        }
        return imageCache!!
    }
}
