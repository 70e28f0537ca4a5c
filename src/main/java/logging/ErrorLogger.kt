package logging

import android.util.Log

/**
 * Error log lines tagged with the class that wrote them.
 */
class ErrorLogger private constructor(private val tag: String) {

    fun error(message: () -> String) {
        Log.e(tag, message())
    }

    companion object {
        fun forOwner(owner: Any): ErrorLogger = ErrorLogger(owner.javaClass.simpleName)

        fun describe(throwable: Throwable): String = "${throwable.javaClass.simpleName}: ${throwable.message}"
    }
}
