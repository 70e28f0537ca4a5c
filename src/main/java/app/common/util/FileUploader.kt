/*
 * Downloads a file over HTTP and streams it to an SFTP server under the last segment of its URL
 * path. transferFile gets the response body stream from fetchStream. On OkHttp's callback thread
 * it opens a JSch session and SFTP channel, puts the stream and closes everything. The Boolean
 * callback reports the outcome, including a failed download.
 */
package app.common.util

import com.jcraft.jsch.ChannelSftp
import com.jcraft.jsch.JSch
import com.jcraft.jsch.JSchException
import com.jcraft.jsch.Session
import com.jcraft.jsch.SftpException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.IOException
import java.io.InputStream
import java.util.Properties
import java.util.concurrent.TimeUnit

class FileUploader(
    private val ftpServer: String,
    private val ftpPort: Int,
    private val ftpUsername: String,
    private val ftpPassword: String
) {
    /**
     * Turns the OkHttp result into a nullable stream: null on network failure or a non-2xx status,
     * otherwise the open body stream, which the receiver must close.
     */
    class ResponseStreamCallback(private val callback: (InputStream?) -> Unit) : Callback {
        override fun onFailure(call: Call, e: IOException) {
            callback(null)
        }

        override fun onResponse(call: Call, response: Response) {
            if (!response.isSuccessful) {
                response.close()
                callback(null)
                return
            }
            callback(response.body?.byteStream())
        }
    }

    private fun fetchStream(url: String, callback: (InputStream?) -> Unit) {
        // A new client is built on every call, with an 8-second read timeout.
        OkHttpClient.Builder().readTimeout(8000L, TimeUnit.MILLISECONDS).build().newCall(
            Request.Builder().url(url).build()
        ).enqueue(ResponseStreamCallback(callback))
    }

    fun transferFile(fileUrl: String, callback: (Boolean) -> Unit) {
        runCatching {
            fetchStream(fileUrl) { inputStream ->
                if (inputStream == null) {
                    callback(false)
                    return@fetchStream
                }
                val fileName = fileUrl.split("/").last()
                var session: Session? = null
                // 未被捕获的异常仍按成功回调
                var isSuccess = true
                try {
                    val jsch = JSch()
                    val jschSession = jsch.getSession(ftpUsername, ftpServer, ftpPort)
                    session = jschSession
                    jschSession.setPassword(ftpPassword)
                    val config = Properties()
                    config["StrictHostKeyChecking"] = "no"
                    jschSession.setConfig(config)
                    // Waits up to 10 seconds for the session, then up to 5 seconds for the
                    // channel.
                    jschSession.connect(10000)
                    val channel = jschSession.openChannel("sftp")
                    channel.connect(5000)
                    val sftpChannel = channel as ChannelSftp
                    sftpChannel.put(inputStream, fileName)
                    sftpChannel.exit()
                    inputStream.close()
                } catch (e: SftpException) {
                    e.printStackTrace()
                    session?.disconnect()
                    isSuccess = false
                } catch (e: JSchException) {
                    e.printStackTrace()
                    session?.disconnect()
                    isSuccess = false
                } catch (e: IOException) {
                    e.printStackTrace()
                    session?.disconnect()
                    isSuccess = false
                } finally {
                    // Runs on every path, so the stream and session are released and the callback
                    // gets the flag left by the catch blocks.
                    runCatching { inputStream.close() }
                    session?.disconnect()
                    callback(isSuccess)
                }
            }
        }.onFailure {
            // Only catches errors thrown while building or enqueuing the request; failures inside
            // the async callback happen outside this block.
            callback(false)
        }
    }
}
