package geolocation

import android.Manifest
import android.location.Location

/** Receives the outcome of one position request (LocationService.startLocation). */
interface LocationListener {
    /** The position, or null with [permissionDenied] telling whether location permission is missing. */
    fun onLocationResult(location: Location?, permissionDenied: Boolean)

    /** No position could be had (no provider on, or the provider gave none). */
    fun onFailed()

    /** The request was given up before it ended. */
    fun onCanceled()

    /** The request has started. */
    fun onStarted()
}

/** The permissions a position request needs (either one is enough). */
fun locationPermissions(): Array<String> =
    arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
