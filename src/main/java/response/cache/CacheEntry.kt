/*
 * Holds a cached response's timing, TLS flag and headers. It is built either from a live Response
 * or by reading back the line format that writeTo emits. That format is: sent millis, received
 * millis, 1 or 0 for TLS, the header count, then one name: value line per header.
 */
package response.cache

import java.io.IOException
import kotlin.LazyThreadSafetyMode
import okhttp3.CacheControl
import okhttp3.Headers
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Response
import okio.BufferedSink
import okio.BufferedSource

internal class CacheEntry {
    /**
     * Computed on first access without locking; null when the header is absent or cannot be
     * parsed.
     */
    val contentType by lazy(LazyThreadSafetyMode.NONE) { headers["Content-Type"]?.let { it.toMediaTypeOrNull() } }
    val sentRequestMillis: Long
    val receivedResponseMillis: Long
    val isTls: Boolean
    val headers: Headers

    val cacheControl by lazy(LazyThreadSafetyMode.NONE) { CacheControl.parse(headers) }

    constructor(source: BufferedSource) {

        sentRequestMillis = source.readUtf8LineStrict().toLong()
        receivedResponseMillis = source.readUtf8LineStrict().toLong()
        isTls = source.readUtf8LineStrict().toInt() > 0

        // A truncated or non-numeric line makes this constructor throw.
        val headerLines = source.readUtf8LineStrict().toInt()
        val headersBuilder = Headers.Builder()

        for (i in 0 until headerLines) {
            headersBuilder.add(source.readUtf8LineStrict())
        }
        headers = headersBuilder.build()
    }

    constructor(response: Response) {
        sentRequestMillis = response.sentRequestAtMillis
        receivedResponseMillis = response.receivedResponseAtMillis
        isTls = response.handshake != null
        headers = response.headers
    }

    @Throws(IOException::class)
    fun writeTo(sink: BufferedSink) {
        // Must keep the order the stream constructor reads, for example 1000, 1250, 1, 2, then two
        // header lines.
        sink.writeDecimalLong(sentRequestMillis)
            .writeByte('\n'.toInt())
        sink.writeDecimalLong(receivedResponseMillis)
            .writeByte('\n'.toInt())
        sink.writeDecimalLong((if (isTls) 1 else 0).toLong()).writeByte('\n'.toInt())

        sink.writeDecimalLong(headers.size.toLong()).writeByte('\n'.toInt())
        for (i in 0 until headers.size) {
            sink.writeUtf8(headers.name(i))
                .writeUtf8(": ")
                .writeUtf8(headers.value(i))
                .writeByte('\n'.toInt())
        }
    }
}
