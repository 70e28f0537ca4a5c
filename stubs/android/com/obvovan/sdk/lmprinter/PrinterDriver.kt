// Stand-in for the Brother label-printer SDK's PrinterDriver, PrinterDriverGenerator and
// PrinterSearcher (renamed com.obvovan.sdk.lmprinter; the SDK is a local AAR, not served).
// Only Wi-Fi printers are reached: the driver keeps a TCP connection to the printer's IP on the LAN
// printer port (channel.TspChannelFactory.lanPort()) and sends each image as Brother raster data.
// The model the printer reports is the system property "orderpin.brother.model" (a PrinterModel
// name), QL_820NWB when unset, since the stand-in asks the printer nothing.
package com.obvovan.sdk.lmprinter

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import channel.TspChannelFactory
import com.obvovan.sdk.lmprinter.setting.PrintSettings
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.net.NetworkInterface
import java.net.Socket
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

class PrinterDriver internal constructor(private val channel: Channel, private var socket: Socket?) {

    /**
     * Reports only whether the socket is open; the printer is never queried, so NoError does not
     * mean the printer answered, and the media size is always 0 by 0, unlike the SDK, which reads
     * the status from the printer.
     */
    val printerStatus: GetStatusResult
        get() {
            val open = socket?.isConnected == true && socket?.isClosed == false
            return GetStatusResult(
                GetStatusError(if (open) GetStatusError.ErrorCode.NoError else GetStatusError.ErrorCode.ChannelNotOpen),
                PrinterStatus(reportedModel(), MediaInfo()),
            )
        }

    fun getStatus(): GetStatusResult = printerStatus

    fun closeChannel() {
        try {
            socket?.close()
        } catch (_: Exception) {
        }
        socket = null
    }

    /**
     * Of the settings, only numCopies is used, and 0 or less counts as 1. Halftone, scale mode,
     * alignment, quality and cutting are ignored, unlike in the SDK, and the bitmap is sent at its
     * own width with one dot per pixel.
     */
    fun printImage(bitmap: Bitmap, settings: PrintSettings): PrintError {
        val out = socket?.takeIf { it.isConnected && !it.isClosed }?.getOutputStream()
            ?: return PrintError(PrintError.ErrorCode.ChannelErrorStreamStatusError)
        return try {
            repeat(settings.numCopies.coerceAtLeast(1)) { out.write(raster(bitmap)) }
            out.flush()
            PrintError(PrintError.ErrorCode.NoError)
        } catch (e: Exception) {
            PrintError(PrintError.ErrorCode.ChannelErrorStreamStatusError, e.toString())
        }
    }

    fun sendRawData(data: ByteArray): PrintError {
        val out = socket?.takeIf { it.isConnected && !it.isClosed }?.getOutputStream()
            ?: return PrintError(PrintError.ErrorCode.ChannelErrorStreamStatusError)
        return try {
            out.write(data)
            out.flush()
            PrintError(PrintError.ErrorCode.NoError)
        } catch (e: Exception) {
            PrintError(PrintError.ErrorCode.ChannelErrorStreamStatusError, e.toString())
        }
    }

    /** Brother raster: reset, raster mode, one 'g' block per pixel row, then print (0x1A). */
    private fun raster(bitmap: Bitmap): ByteArray {
        val out = ByteArrayOutputStream()
        out.write(ByteArray(200))
        out.write(byteArrayOf(0x1B, 0x40, 0x1B, 0x69, 0x61, 0x01))
        val widthBytes = (bitmap.width + 7) / 8
        for (y in 0 until bitmap.height) {
            val row = ByteArray(widthBytes)
            for (x in 0 until bitmap.width) {
                val p = bitmap.getPixel(x, y)
                // A fixed threshold replaces the chosen halftone: a pixel prints when its alpha is
                // over 127 and its weighted grey is below 128. For example, pure red gives
                // 255*299/1000 = 76, so it prints.
                val lum = (Color.red(p) * 299 + Color.green(p) * 587 + Color.blue(p) * 114) / 1000
                if (Color.alpha(p) > 127 && lum < 128) row[x / 8] = (row[x / 8].toInt() or (0x80 shr (x % 8))).toByte()
            }
            out.write(byteArrayOf(0x67, 0x00, widthBytes.toByte()))
            out.write(row)
        }
        out.write(0x1A)
        return out.toByteArray()
    }

    companion object {
        internal fun reportedModel(): PrinterModel {
            val name = System.getProperty("orderpin.brother.model")
            return PrinterModel.values().firstOrNull { it.name == name } ?: PrinterModel.QL_820NWB
        }
    }
}

class PrinterDriverGenerateResult(val driver: PrinterDriver, val error: OpenChannelError)

object PrinterDriverGenerator {
    @JvmStatic
    fun openChannel(channel: Channel?): PrinterDriverGenerateResult {
        if (channel == null || channel.channelType != Channel.ChannelType.Wifi) {
            return PrinterDriverGenerateResult(
                PrinterDriver(channel ?: Channel.newWifiChannel(""), null),
                OpenChannelError(OpenChannelError.ErrorCode.OpenStreamFailure),
            )
        }
        return try {
            val socket = Socket()
            socket.connect(InetSocketAddress(channel.channelInfo, TspChannelFactory.lanPort()), 3000)
            PrinterDriverGenerateResult(PrinterDriver(channel, socket), OpenChannelError(OpenChannelError.ErrorCode.NoError))
        } catch (e: Exception) {
            PrinterDriverGenerateResult(PrinterDriver(channel, null), OpenChannelError(OpenChannelError.ErrorCode.OpenStreamFailure))
        }
    }
}

/** searchDuration in seconds. */
class NetworkSearchOption(val searchDuration: Double, val isTethering: Boolean)

class PrinterSearchResult(val error: PrinterSearchError, val channels: List<Channel>)

/**
 * Network search: every address of one /24 (TspChannelFactory.lanSubnet(), else the device's own
 * IPv4 network) whose LAN printer port accepts a connection is reported as a Wi-Fi printer.
 */
object PrinterSearcher {
    private val canceled = AtomicBoolean(false)
    private val searching = AtomicBoolean(false)

    @JvmStatic
    fun startNetworkSearch(context: Context, option: NetworkSearchOption, callback: (Channel) -> Unit): PrinterSearchResult {
        if (!searching.compareAndSet(false, true)) {
            return PrinterSearchResult(PrinterSearchError(PrinterSearchError.ErrorCode.AlreadySearching), emptyList())
        }
        canceled.set(false)
        try {
            val prefix = TspChannelFactory.lanSubnet() ?: localPrefix()
                ?: return PrinterSearchResult(PrinterSearchError(PrinterSearchError.ErrorCode.InterfaceInactive), emptyList())
            val port = TspChannelFactory.lanPort()
            val found = java.util.Collections.synchronizedList(mutableListOf<Channel>())
            val pool = Executors.newFixedThreadPool(32)
            for (host in 1..254) {
                pool.execute {
                    if (canceled.get()) return@execute
                    val ip = "$prefix.$host"
                    try {
                        Socket().use { it.connect(InetSocketAddress(ip, port), 300) }
                        val channel = Channel.found(
                            Channel.ChannelType.Wifi, ip,
                            mapOf(Channel.ExtraInfoKey.ModelName to PrinterDriver.reportedModel().name.replace('_', '-')),
                        )
                        found.add(channel)
                        callback(channel)
                    } catch (_: Exception) {
                    }
                }
            }
            pool.shutdown()
            pool.awaitTermination((option.searchDuration * 1000).toLong().coerceAtLeast(1000), TimeUnit.MILLISECONDS)
            pool.shutdownNow()
            val code = if (canceled.get()) PrinterSearchError.ErrorCode.Canceled else PrinterSearchError.ErrorCode.NoError
            return PrinterSearchResult(PrinterSearchError(code), found.toList())
        } finally {
            searching.set(false)
        }
    }

    @JvmStatic
    fun cancelNetworkSearch() {
        canceled.set(true)
    }

    private fun localPrefix(): String? {
        return NetworkInterface.getNetworkInterfaces()?.toList().orEmpty()
            .filter { it.isUp && !it.isLoopback }
            .flatMap { it.inetAddresses.toList() }
            .firstOrNull { it is java.net.Inet4Address }
            ?.hostAddress?.substringBeforeLast('.')
    }
}
