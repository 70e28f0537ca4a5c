package com.fensaren.project_common.location

import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.location.LocationManagerCompat
import androidx.core.os.CancellationSignal
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import geolocation.LocationListener
import geolocation.locationPermissions

/**
 * One-shot positions for a screen (the web pages' getCurrentPosition): the device's last known
 * position when there is one, else a fresh fix from the best enabled provider. Answers go to the
 * listener set last. The permission request goes through [registry]; it is released, and a
 * running request cancelled, when [lifecycle] is destroyed.
 */
class LocationService(
    val context: Context,
    registry: ActivityResultRegistry,
    lifecycle: Lifecycle,
    private var listener: LocationListener?,
) {
    private var cancellation: CancellationSignal? = null

    private val permissionLauncher: ActivityResultLauncher<Array<String>> =
        registry.register("location_service_permission_${System.identityHashCode(this)}",
            ActivityResultContracts.RequestMultiplePermissions()) { result ->
            if (result.values.any { it }) startLocation() else listener?.onLocationResult(null, true)
        }

    init {
        lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) {
                cancellation?.cancel()
                permissionLauncher.unregister()
            }
        })
    }

    fun setLocationListener(listener: LocationListener?) {
        this.listener = listener
    }

    fun hasLocationPermission(context: Context): Boolean = locationPermissions().any {
        ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
    }

    /** Asks for location permission; once granted a position request starts. */
    fun requestLocationPermission() {
        permissionLauncher.launch(locationPermissions())
    }

    /** Starts one position request; the answer goes to the listener. */
    fun startLocation() {
        val listener = listener ?: return
        listener.onStarted()
        if (!hasLocationPermission(context)) {
            listener.onLocationResult(null, true)
            return
        }
        val manager = ContextCompat.getSystemService(context, LocationManager::class.java)
        val providers = manager?.getProviders(true).orEmpty()
        if (manager == null || providers.isEmpty()) {
            listener.onFailed()
            return
        }
        try {
            val lastKnown = providers.mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time }
            if (lastKnown != null) {
                listener.onLocationResult(lastKnown, false)
                return
            }
            val provider = listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
                .firstOrNull { it in providers } ?: providers.first()
            cancellation?.cancel()
            val signal = CancellationSignal().also { cancellation = it }
            LocationManagerCompat.getCurrentLocation(manager, provider, signal, ContextCompat.getMainExecutor(context)) { location: Location? ->
                if (signal.isCanceled) {
                    listener.onCanceled()
                } else if (location == null) {
                    listener.onFailed()
                } else {
                    listener.onLocationResult(location, false)
                }
            }
        } catch (e: SecurityException) {
            listener.onLocationResult(null, true)
        }
    }
}
