/*
 * Forwards memory-trim and connectivity callbacks to an ImageLoader that it holds only weakly. It
 * registers itself in init. Any callback that finds the loader collected calls dispose, which
 * unregisters and shuts the network observer down.
 */
package app.image

import android.content.ComponentCallbacks2
import android.content.Context
import android.content.res.Configuration
import loader.ImageLoader
import response.cache.NetworkObserver
import response.cache.NetworkObserverFactory
import response.cache.NoOpNetworkObserver
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean

internal class ImageLoaderMemoryCallbacks(
    imageLoader: ImageLoader,
    private val context: Context,
    isNetworkObserverEnabled: Boolean
) : ComponentCallbacks2,
    NetworkObserver.NetworkObserverListener {

    val imageLoaderRef = WeakReference(imageLoader)
    /**
     * When observation is disabled, a no-op observer is used and initialize is not called here.
     */
    private val networkObserver = if (isNetworkObserverEnabled) {
        imageLoader.initialize()
        NetworkObserverFactory.new(context, this@ImageLoaderMemoryCallbacks, null)
    } else {
        NoOpNetworkObserver()
    }
    @Volatile private var networkAvailable = networkObserver.isConnected()
    private val destroyed = AtomicBoolean(false)

    val isNetworkAvailable: Boolean
        get() = networkAvailable

    init {
        context.registerComponentCallbacks(this)
    }

    override fun onConnectivityChanged(isConnected: Boolean) {
        val imageLoader = imageLoaderRef.get()
        if (imageLoader != null) {
            imageLoader.initialize()
            networkAvailable = isConnected
        } else {
            dispose()
        }
    }

    fun dispose() {
        // getAndSet makes dispose run once, even when several callbacks find the loader gone.
        if (destroyed.getAndSet(true)) return
        context.unregisterComponentCallbacks(this)
        networkObserver.shutdown()
    }

    /**
     * Configuration changes are used only to detect a collected loader.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        val imageLoader = imageLoaderRef.get()
        if (imageLoader == null) {
            dispose()
        }
    }

    override fun onLowMemory() {
        // Low memory is treated as the strongest trim level, TRIM_MEMORY_COMPLETE.
        onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_COMPLETE)
    }

    override fun onTrimMemory(level: Int) {
        val imageLoader = imageLoaderRef.get()
        if (imageLoader != null) {
            imageLoader.initialize()
            imageLoader.trimMemory(level)
        } else {
            dispose()
        }
    }

    companion object {
    }
}
