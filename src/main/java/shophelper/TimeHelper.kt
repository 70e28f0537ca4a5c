package shophelper

/** The clock the shop's expiry times are compared with (epoch milliseconds). */
object TimeHelper {
    fun currentTime(): Long = System.currentTimeMillis()
}
