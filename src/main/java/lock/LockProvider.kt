package lock

/**
 * The per-printer lock (app.bluetooth.LockProvider) under the name the settlement printer uses.
 */
object LockProvider {
    fun getDeviceLock(deviceSn: String) = app.bluetooth.LockProvider.getLock(deviceSn)
}
