package status

/** State of a payment being taken at checkout. */
enum class PayStatus {
    IDLE,
    PAYING,
    SUCCESS,
    FAILED;

    companion object {
        fun failed(): PayStatus = FAILED
        fun paying(): PayStatus = PAYING
    }
}
