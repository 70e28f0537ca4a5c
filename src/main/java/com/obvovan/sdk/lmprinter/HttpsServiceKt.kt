/*
 * Writes a byte array in chunks of at most bufferSize and reports each chunk's length; 20000 bytes
 * with a bufferSize of 8192 report 8192, 8192 and 3616, then the stream is flushed.
 */
@file:JvmName("HttpsServiceKt")

package com.obvovan.sdk.lmprinter

import java.io.OutputStream
import kotlin.math.min

fun OutputStream.writeWithProgress(
    data: ByteArray,
    bufferSize: Int = 1024,
    progressListener: ProgressListener? = null
) {
    var index = 0
    while (index < data.size) {
        val availableLen = min(bufferSize, data.size - index)
        this.write(data, index, availableLen)
        index += availableLen
        if (progressListener != null) {
            progressListener.onProgress(availableLen)
        }
    }
    this.flush()
}
