package app.log

import java.util.UUID
import okhttp3.Interceptor
import okhttp3.Response

/**
 * The request trace id holder, under the name the callers import it by (app.log.DefaultXid).
 */
typealias DefaultXid = Defaults.DefaultXid

/**
 * OkHttp interceptor that every client of one platform ("orderpin", "grab_food", "shopeefood", …)
 * adds: it gives each request its default trace header (x-tid, a fresh id unless the request
 * already has one), keeps the id the server answers with in DefaultXid, and writes the net log of
 * the call under [platform].
 */
class Defaults(private val platform: String) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val original = chain.request()
        val request = if (original.header(XID_HEADER) == null) {
            original.newBuilder().header(XID_HEADER, DefaultXid.next()).build()
        } else {
            DefaultXid.set(original.header(XID_HEADER))
            original
        }
        val startTime = System.currentTimeMillis()
        var response: Response? = null
        var error: Exception? = null
        try {
            response = chain.proceed(request)
            // The server's own trace id replaces ours, so error logs name what the server knows.
            response.header(XID_HEADER)?.let { DefaultXid.set(it) }
            return response
        } catch (e: Exception) {
            error = e
            throw e
        } finally {
            // A failing log write must not fail the call.
            try {
                LogUtils.writeNetLog(platform, request, response, error, startTime, System.currentTimeMillis())
            } catch (ignored: Exception) {
            }
        }
    }

    /**
     * The trace id of the last request (the server's x-tid when it sent one). Error logs use it
     * when the failure itself carries none, and clear it once logged so the next failure does not
     * repeat it. One value for the whole app: the calls run on OkHttp's threads, the logs on the
     * callers'.
     */
    object DefaultXid {
        @Volatile
        private var last: String? = null

        internal fun next(): String = UUID.randomUUID().toString().replace("-", "").also { last = it }

        fun set(xid: String?) {
            last = xid
        }

        fun get(): String? = last

        val value: String?
            get() = last

        fun value(): String? = last

        @get:JvmName("xidValue")
        val xid: String?
            get() = last

        fun getXid(): String? = last

        fun current(): String? = last

        fun getDefault(): String? = last

        fun defaultXid(): String? = last

        /** The current id, or a new one (kept as current) when there is none. */
        fun generate(): String = last ?: next()

        fun generateXid(): String = generate()

        fun newXid(): String = generate()

        fun create(): String = generate()

        fun clear() {
            last = null
        }

        fun reset() = clear()

        fun remove() = clear()

        override fun toString(): String = last ?: ""
    }

    companion object {
        const val XID_HEADER = "x-tid"

        val DEFAULT_XID: String?
            get() = DefaultXid.get()

        fun xid(): String? = DefaultXid.get()

        fun getXid(): String? = DefaultXid.get()

        fun defaultXid(): String? = DefaultXid.get()

        fun traceId(): String? = DefaultXid.get()

        fun generate(): String = DefaultXid.generate()

        fun generateXid(): String = DefaultXid.generate()

        fun clear() = DefaultXid.clear()
    }
}
