package geo

import android.location.Location

/** Receives the outcome of a position request, as the address map picker handles it. */
interface LocationCallback {
    /** A position, or null; [isEnable] tells whether location is on (a retry may then succeed). */
    fun onLocationResult(location: Location?, isEnable: Boolean)

    /** Location permission was refused. */
    fun onPermissionDenied()

    /** No position could be had. */
    fun onLocationError()

    /** Location permission was granted. */
    fun onPermissionGranted()
}
